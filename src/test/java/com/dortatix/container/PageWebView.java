package com.dortatix.container;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView engine's part that Robolectric's WebView lacks: the scripts the app runs in the page
 * (evaluateJavascript and "javascript:" URLs) are kept in order instead of replacing the page,
 * window.close() closes the page's window (WebChromeClient.onCloseWindow), and the title is the
 * page's own.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    private static final String ASSETS = "file:///android_asset/";
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    @RealObject private WebView webView;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            runScript(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        runScript(script);
    }

    private void runScript(String script) {
        scripts.add(script);
        if (script.equals("window.close()") && getWebChromeClient() != null) {
            getWebChromeClient().onCloseWindow(webView);
        }
    }

    /** The scripts the app ran in the page, oldest first. */
    public List<String> getScripts() {
        return scripts;
    }

    @Implementation
    @Override
    protected String getTitle() {
        String url = getUrl();
        if (url == null || !url.startsWith(ASSETS)) {
            return url;
        }
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets()
                .open(url.substring(ASSETS.length()).replaceFirst("[?#].*", ""))) {
            Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL)
                    .matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
            return title.find() ? title.group(1).trim() : "";
        } catch (IOException e) {
            return "(page not found: " + e.getMessage() + ")";
        }
    }
}
