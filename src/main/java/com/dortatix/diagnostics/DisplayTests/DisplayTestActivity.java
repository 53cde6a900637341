package com.dortatix.diagnostics.DisplayTests;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dortatix.diagnostics.GenericTestActivity;

/**
 * The display tests' frame: once started, the whole screen is the test's drawing, the
 * instructions show as a toast, and the touches go to the test.
 */
public abstract class DisplayTestActivity extends GenericTestActivity {
    protected TestView m_view;

    protected abstract void onDrawTest(Canvas canvas);

    protected boolean onTouchTest(MotionEvent event) {
        return false;
    }

    @Override
    protected String iconName() { return "icondisplay.svg"; }

    protected void showTestScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_view = new TestView(this);
        setContentView(m_view);
        Toast.makeText(this, mTextStatus.getText(), Toast.LENGTH_LONG).show();
    }

    protected void redraw() {
        if (m_view != null) {
            m_view.invalidate();
        }
    }

    public class TestView extends View {
        public TestView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            onDrawTest(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return onTouchTest(event) || super.onTouchEvent(event);
        }
    }
}
