package com.dortatix.diagnostics.DisplayTests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dortatix.diagnostics.R;

/**
 * Shows targets one after another, in the four corners and the middle; the user taps each. A tap
 * within testParam02 dp (40) of the target hits it and brings the next; the test fails when more
 * than testParam01 taps (3) miss. The misses go out as Extra.
 */
public class TouchAccuracy extends DisplayTestActivity {
    private static final float[][] TARGETS = {{0.1f, 0.1f}, {0.9f, 0.1f}, {0.5f, 0.5f}, {0.1f, 0.9f}, {0.9f, 0.9f}};
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int m_target, m_misses;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 3;
        m_testParam2 = 40;
    }

    @Override
    protected int titleRes() { return R.string.touch_accuracy_header; }

    @Override
    protected int instructionsRes() { return R.string.touch_accuracy_instructions; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        m_target = 0;
        m_misses = 0;
        m_extra = "0";
        m_paint.setColor(Color.RED);
        showTestScreen();
    }

    private float radius() {
        return intParam("testParam02", 40) * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDrawTest(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (m_target < TARGETS.length) {
            canvas.drawCircle(TARGETS[m_target][0] * canvas.getWidth(), TARGETS[m_target][1] * canvas.getHeight(), radius() / 2, m_paint);
        }
    }

    @Override
    protected boolean onTouchTest(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP || m_target >= TARGETS.length) {
            return true;
        }
        float dx = event.getX() - TARGETS[m_target][0] * m_view.getWidth();
        float dy = event.getY() - TARGETS[m_target][1] * m_view.getHeight();
        if (Math.sqrt(dx * dx + dy * dy) <= radius()) {
            m_target++;
        } else {
            m_misses++;
            m_extra = String.valueOf(m_misses);
        }
        redraw();
        if (m_misses > intParam("testParam01", 3)) {
            TestDone(false, false);
        } else if (m_target == TARGETS.length) {
            TestDone(true, false);
        }
        return true;
    }
}
