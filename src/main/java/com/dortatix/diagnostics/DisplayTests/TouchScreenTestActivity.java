package com.dortatix.diagnostics.DisplayTests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dortatix.diagnostics.R;

/**
 * Covers the screen with a grid of testParam01 columns (4) by testParam02 rows (8); each cell the
 * finger passes over turns green, and the test passes once every cell was touched. The cells
 * left go out as Extra.
 */
public class TouchScreenTestActivity extends DisplayTestActivity {
    private final Paint m_paint = new Paint();
    private boolean[][] m_touched;
    private int m_columns, m_rows, m_left;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 4;
        m_testParam2 = 8;
    }

    @Override
    protected int titleRes() { return R.string.touchscreen_header; }

    @Override
    protected int instructionsRes() { return R.string.touchscreen_instructions; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        m_columns = Math.max(1, intParam("testParam01", 4));
        m_rows = Math.max(1, intParam("testParam02", 8));
        m_touched = new boolean[m_columns][m_rows];
        m_left = m_columns * m_rows;
        m_extra = String.valueOf(m_left);
        showTestScreen();
    }

    @Override
    protected void onDrawTest(Canvas canvas) {
        float w = canvas.getWidth() / (float) m_columns, h = canvas.getHeight() / (float) m_rows;
        for (int c = 0; c < m_columns; c++) {
            for (int r = 0; r < m_rows; r++) {
                m_paint.setStyle(Paint.Style.FILL);
                m_paint.setColor(m_touched[c][r] ? Color.GREEN : Color.WHITE);
                canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, m_paint);
                m_paint.setStyle(Paint.Style.STROKE);
                m_paint.setColor(Color.GRAY);
                canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, m_paint);
            }
        }
    }

    @Override
    protected boolean onTouchTest(MotionEvent event) {
        for (int h = 0; h <= event.getHistorySize(); h++) {
            for (int p = 0; p < event.getPointerCount(); p++) {
                float x = h < event.getHistorySize() ? event.getHistoricalX(p, h) : event.getX(p);
                float y = h < event.getHistorySize() ? event.getHistoricalY(p, h) : event.getY(p);
                touch(x, y);
            }
        }
        redraw();
        if (m_left == 0) {
            m_extra = null;
            TestDone(true, false);
        }
        return true;
    }

    private void touch(float x, float y) {
        int c = (int) (x * m_columns / m_view.getWidth());
        int r = (int) (y * m_rows / m_view.getHeight());
        if (c >= 0 && c < m_columns && r >= 0 && r < m_rows && !m_touched[c][r]) {
            m_touched[c][r] = true;
            m_left--;
            m_extra = String.valueOf(m_left);
        }
    }
}
