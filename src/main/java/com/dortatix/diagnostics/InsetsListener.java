package com.dortatix.diagnostics;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/** Keeps a view's content clear of the system bars (API 30 and up): their insets become its padding. */
public class InsetsListener implements View.OnApplyWindowInsetsListener {

    /** The number the call site gives this listener. */
    public final int id;

    public InsetsListener(int id) {
        this.id = id;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
