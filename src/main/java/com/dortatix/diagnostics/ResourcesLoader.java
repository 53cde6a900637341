package com.dortatix.diagnostics;

import logging.LogFormatter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;

import svg.SvgResource;

/**
 * Loads the tests' images and fonts, which ship as assets under diagnostics/. A missing or bad
 * file throws, and the tests catch that and go on without the image.
 */
public class ResourcesLoader {
    private static final String FOLDER = "diagnostics/";
    private static ResourcesLoader m_instance;
    private final Context m_context;

    private ResourcesLoader(Context context) {
        m_context = context.getApplicationContext();
    }

    public static synchronized ResourcesLoader GetInstance(Context context) {
        if (m_instance == null) {
            m_instance = new ResourcesLoader(context);
        }
        return m_instance;
    }

    /** Null when the font is missing, so the view keeps its default typeface. */
    public Typeface LoadFont(String name) {
        try {
            return Typeface.createFromAsset(m_context.getAssets(), FOLDER + name);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[ResourcesLoader] (LoadFont) Exception: " + e));
            return null;
        }
    }

    public SvgResource GetSVGResourceFromDevice(String name) throws Exception {
        try (InputStream in = m_context.getAssets().open(FOLDER + name)) {
            return new SvgResource(in);
        }
    }

    public Drawable GetDrawableResourceFromDevice(String name) throws Exception {
        try (InputStream in = m_context.getAssets().open(FOLDER + name)) {
            return Drawable.createFromStream(in, name);
        }
    }
}
