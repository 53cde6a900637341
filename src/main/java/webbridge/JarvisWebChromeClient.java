package webbridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dortatix.jarviswebview.JarvisWebView;

import logging.LogFormatter;

/** The page's window: closing it (window.close()) closes the activity; its console goes to the log. */
public class JarvisWebChromeClient extends WebChromeClient {

    private final JarvisWebView jarvisWebView;
    private final Activity activity;
    private final WebView webView;

    public JarvisWebChromeClient(JarvisWebView jarvisWebView, Activity activity, WebView webView) {
        this.jarvisWebView = jarvisWebView;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (window == webView && jarvisWebView.activityCallback != null) {
            jarvisWebView.activityCallback.run();
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("mce", LogFormatter.format("[" + activity.getLocalClassName() + "] (console) " + message.message()));
        return true;
    }
}
