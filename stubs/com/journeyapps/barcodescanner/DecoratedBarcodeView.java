/*
 * Stands in for DecoratedBarcodeView of zxing-android-embedded (com.journeyapps), with the
 * library's member names that this code calls (getBarcodeView(), initializeFromIntent); see
 * BarcodeView. Here: a FrameLayout holding the
 * BarcodeView that shows and decodes the camera preview.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class DecoratedBarcodeView extends FrameLayout {
    /** The camera preview that decodes. */
    private final BarcodeView barcodeView;

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barcodeView = new BarcodeView(context);
        addView(barcodeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BarcodeView getBarcodeView() {
        return barcodeView;
    }

    /** Decodes the formats the extra SCAN_FORMATS names (comma separated); every format when none. */
    public void initializeFromIntent(Intent intent) {
        List<BarcodeFormat> formats = new ArrayList<>();
        String names = intent.getStringExtra("SCAN_FORMATS");
        if (names != null) {
            for (String name : names.split(",")) {
                try {
                    formats.add(BarcodeFormat.valueOf(name.trim()));
                } catch (IllegalArgumentException e) {
                    Log.w("DecoratedBarcodeView", "unknown format " + name);
                }
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        barcodeView.reader.setHints(hints);
    }
}
