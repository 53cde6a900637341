package webbridge;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortatix.framework.services.applicationserver.ApplicationServer;
import com.dortatix.jarviswebview.JarvisWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import logging.LogFormatter;

/**
 * Serves the framework's applications to the page: an mce://APP/PATH request is answered with the
 * file the application server finds for it (the installed package APP, the file PATH in it; its
 * entry file for "/"), or 404. Other URLs load as usual.
 */
public class JarvisWebViewClient extends WebViewClient {

    private final JarvisWebView webView;
    private final Activity activity;
    /** The bundled page (file:///android_asset + webViewUrl). */
    public final String defaultUrl;
    private final ApplicationServer applicationServer = new ApplicationServer();

    public JarvisWebViewClient(JarvisWebView webView, Activity activity, String defaultUrl) {
        this.webView = webView;
        this.activity = activity;
        this.defaultUrl = defaultUrl;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (!"mce".equals(url.getScheme())) {
            return null;
        }
        File file = applicationServer.getApplicationResourceByURL(activity, url.toString());
        if (file != null && file.isFile()) {
            try {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                return new WebResourceResponse(type != null ? type : "application/octet-stream", "UTF-8",
                        new FileInputStream(file));
            } catch (IOException e) {
                Log.e("mce", LogFormatter.format("[JarvisWebViewClient] (shouldInterceptRequest) Exception: " + e));
            }
        }
        return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null,
                new ByteArrayInputStream(new byte[0]));
    }
}
