/*
 * Stands in for androidx.appcompat.widget.Toolbar (appcompat), under the member names this code
 * calls (d(), E): the served appcompat's Toolbar reads its own styleable resources, which the aapt
 * here can't compile. Here: a FrameLayout that lays its content out within its padding and its
 * content insets (E, 16dp a side until changed), as the bar of a SupportActionBar.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import toolbar.ToolbarMenuState;

public class Toolbar extends FrameLayout {
    /** The content insets; d() makes them. */
    public ToolbarMenuState E;

    public Toolbar(Context context) {
        super(context);
    }

    /** Makes the content insets if they aren't made yet. */
    public void d() {
        if (E == null) {
            int inset = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
            E = new ToolbarMenuState();
            E.contentInsetStart = E.contentInsetEnd = E.contentInsetLeft = E.contentInsetRight = inset;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        d();
        int l = getPaddingLeft() + E.contentInsetLeft;
        int r = right - left - getPaddingRight() - E.contentInsetRight;
        int t = getPaddingTop();
        int b = bottom - top - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, r - l), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, b - t), MeasureSpec.EXACTLY));
            child.layout(l, t, Math.max(l, r), Math.max(t, b));
        }
    }
}
