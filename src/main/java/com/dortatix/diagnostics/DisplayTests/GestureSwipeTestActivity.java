package com.dortatix.diagnostics.DisplayTests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dortatix.diagnostics.R;

/**
 * The user swipes across the screen left, right, up and down; a swipe counts when it covers at
 * least a third of the screen in its direction. The test passes once all four were made; the
 * arrows of the directions still to do are drawn.
 */
public class GestureSwipeTestActivity extends DisplayTestActivity {
    private static final String[] ARROWS = {"\u2190", "\u2192", "\u2191", "\u2193"};
    private final boolean[] m_done = new boolean[4];
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float m_downX, m_downY;

    @Override
    protected int titleRes() { return R.string.swipe_header; }

    @Override
    protected int instructionsRes() { return R.string.swipe_instructions; }

    @Override
    protected int defaultTimeout() { return 30; }

    @Override
    protected void startTest() {
        m_paint.setColor(Color.WHITE);
        m_paint.setTextAlign(Paint.Align.CENTER);
        showTestScreen();
    }

    @Override
    protected void onDrawTest(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        m_paint.setTextSize(canvas.getWidth() / 8f);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f, d = canvas.getWidth() / 4f;
        float[][] at = {{cx - d, cy}, {cx + d, cy}, {cx, cy - d}, {cx, cy + d}};
        for (int i = 0; i < 4; i++) {
            if (!m_done[i]) {
                canvas.drawText(ARROWS[i], at[i][0], at[i][1], m_paint);
            }
        }
    }

    @Override
    protected boolean onTouchTest(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_downX = event.getX();
            m_downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - m_downX, dy = event.getY() - m_downY;
            if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= m_view.getWidth() / 3f) {
                m_done[dx < 0 ? 0 : 1] = true;
            } else if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) >= m_view.getHeight() / 3f) {
                m_done[dy < 0 ? 2 : 3] = true;
            }
            redraw();
            if (m_done[0] && m_done[1] && m_done[2] && m_done[3]) {
                TestDone(true, false);
            }
        }
        return true;
    }
}
