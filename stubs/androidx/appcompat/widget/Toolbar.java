/*
 * Stands in for androidx.appcompat.widget.Toolbar (appcompat), with the library's member names
 * that this code uses (ensureContentInsets(), mContentInsets): the served appcompat's Toolbar reads
 * its own styleable resources, which the aapt here can't compile. Here: a FrameLayout that lays its
 * content out within its padding and its content insets (mContentInsets, 16dp a side until
 * changed), as the bar of a SupportActionBar.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import toolbar.ToolbarMenuState;

public class Toolbar extends FrameLayout {
    /** The content insets; ensureContentInsets() makes them. */
    public ToolbarMenuState mContentInsets;

    public Toolbar(Context context) {
        super(context);
    }

    /** Makes the content insets if they aren't made yet. */
    public void ensureContentInsets() {
        if (mContentInsets == null) {
            int inset = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
            mContentInsets = new ToolbarMenuState();
            mContentInsets.contentInsetStart = mContentInsets.contentInsetEnd = mContentInsets.contentInsetLeft = mContentInsets.contentInsetRight = inset;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ensureContentInsets();
        int l = getPaddingLeft() + mContentInsets.contentInsetLeft;
        int r = right - left - getPaddingRight() - mContentInsets.contentInsetRight;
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
