package com.dortatix.diagnostics.libraries;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Size of the screen the tests draw on, in pixels.
 */
public class Screen {
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }
}
