package tasks;

import android.webkit.WebView;

/**
 * Loads the page: url is an asset path (the string webViewUrl), params the query string (may be
 * empty).
 */
public class UiTask implements Runnable {

    private final String url;
    private final String params;
    private final WebView webView;
    /** The number the call site gives this task. */
    public final int id;

    public UiTask(String url, String params, WebView webView, int id) {
        this.url = url;
        this.params = params;
        this.webView = webView;
        this.id = id;
    }

    @Override
    public void run() {
        if (webView == null) {
            return;
        }
        String page = "file:///android_asset" + url;
        webView.loadUrl(params == null || params.isEmpty() ? page : page + "?" + params);
    }
}
