/*
 * Stands in for CompoundBarcodeView of zxing-android-embedded (com.journeyapps): the
 * DecoratedBarcodeView under its older name, which layouts name (see BarcodeView).
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

public class CompoundBarcodeView extends DecoratedBarcodeView {
    public CompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
