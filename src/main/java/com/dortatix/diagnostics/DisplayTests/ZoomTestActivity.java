package com.dortatix.diagnostics.DisplayTests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.dortatix.diagnostics.R;

/**
 * The user pinches to zoom a square in to testParam01 times its size (2) and back out to
 * 1/testParam01; the test passes when both were reached. The square follows the pinch.
 */
public class ZoomTestActivity extends DisplayTestActivity {
    private final Paint m_paint = new Paint();
    private ScaleGestureDetector m_detector;
    private float m_scale = 1f;
    private boolean m_bZoomedIn = false;
    private boolean m_bZoomedOut = false;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 2;
    }

    @Override
    protected int titleRes() { return R.string.zoom_header; }

    @Override
    protected int instructionsRes() { return R.string.zoom_instructions; }

    @Override
    protected int defaultTimeout() { return 30; }

    @Override
    protected void startTest() {
        final float target = (float) doubleParam("testParam01", 2);
        m_paint.setColor(Color.rgb(0x0A, 0x5F, 0xA8));
        m_detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                m_scale = Math.max(0.1f, Math.min(m_scale * detector.getScaleFactor(), 10f));
                m_bZoomedIn |= m_scale >= target;
                m_bZoomedOut |= m_scale <= 1f / target;
                redraw();
                if (m_bZoomedIn && m_bZoomedOut) {
                    TestDone(true, false);
                }
                return true;
            }
        });
        showTestScreen();
    }

    @Override
    protected void onDrawTest(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        float half = canvas.getWidth() / 8f * m_scale;
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        canvas.drawRect(cx - half, cy - half, cx + half, cy + half, m_paint);
    }

    @Override
    protected boolean onTouchTest(MotionEvent event) {
        return m_detector.onTouchEvent(event);
    }
}
