package com.lannotia.smartcare;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView's host part, as a device's WebView does it and Robolectric's does not: a
 * "javascript:" URL runs in the page (kept here, in order) instead of replacing it, loading a page
 * calls the page-load callbacks, the page takes the room its layout gives it and the focus like
 * other views, and the title is the page's own title.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    private static final String ASSETS = "file:///android_asset/";
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    @RealObject private WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return reflector(GroupFocus.class, webView).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation
    protected View findFocus() {
        return reflector(GroupFocus.class, webView).findFocus();
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @ForType(ViewGroup.class)
    interface GroupFocus {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);

        @Direct
        View findFocus();
    }

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, webView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.getDefaultSize(0, widthMeasureSpec)),
                ClassParameter.from(int.class, View.getDefaultSize(0, heightMeasureSpec)));
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            scripts.add(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        performSuccessfulPageLoadClientCallbacks();
    }

    /** The JavaScript the app ran in its pages, oldest first. */
    public List<String> getScripts() {
        return scripts;
    }

    @Implementation
    @Override
    protected String getTitle() {
        String url = getUrl();
        if (url == null) {
            return null;
        }
        try (InputStream page = url.startsWith(ASSETS)
                ? RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length()))
                : new FileInputStream(url.replaceFirst("^file://", ""))) {
            Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL)
                    .matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
            return title.find() ? title.group(1).trim() : "";
        } catch (IOException e) {
            return "(page not found: " + e.getMessage() + ")";
        }
    }
}
