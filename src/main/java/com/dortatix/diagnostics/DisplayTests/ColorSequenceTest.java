package com.dortatix.diagnostics.DisplayTests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

/**
 * Fills the screen with each colour of testParam02 ("#RRGGBB:#RRGGBB...") in turn, a tap going to
 * the next, and then asks the user whether the screen looked right on every colour.
 */
public abstract class ColorSequenceTest extends DisplayTestActivity {
    private int[] m_colors;
    private int m_index;

    protected abstract String defaultColors();

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam2 = defaultColors();
    }

    @Override
    protected int defaultTimeout() { return 90; }

    @Override
    protected void startTest() {
        String[] names = stringParam("testParam02", defaultColors()).split(":");
        m_colors = new int[names.length];
        try {
            for (int i = 0; i < names.length; i++) {
                m_colors[i] = Color.parseColor(names[i].trim());
            }
        } catch (IllegalArgumentException e) {
            cancelTest("Wrong parameters");
            return;
        }
        m_index = 0;
        showTestScreen();
    }

    @Override
    protected void onDrawTest(Canvas canvas) {
        canvas.drawColor(m_colors[Math.min(m_index, m_colors.length - 1)]);
    }

    @Override
    protected boolean onTouchTest(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && m_index < m_colors.length) {
            m_index++;
            if (m_index == m_colors.length) {
                askPassFail();
            } else {
                redraw();
            }
        }
        return true;
    }
}
