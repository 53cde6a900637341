/*
 * Plain view used as the recorder's full-screen touch surface; it is focusable and paints only a
 * transparent fill, so it shows nothing.
 */
package com.lannotia.tutorials.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class GestureRecorderView extends View {

    private Paint overlayBackground;

    public GestureRecorderView(Context context) {
        super(context);
        setFocusable(true);
        overlayBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayBackground.setStyle(Paint.Style.FILL);
        overlayBackground.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing a fully transparent colour leaves whatever is below visible.
        canvas.drawPaint(overlayBackground);
    }
}
