package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortatix.jarviswebview.JarvisWebView;

/** Marks the web view's framework as loaded on the local "frameworkLoaded" broadcast. */
public class FrameworkLoadedReceiver extends BroadcastReceiver {

    /** The number the call site gives this receiver. */
    public final int id;
    private final JarvisWebView webView;

    public FrameworkLoadedReceiver(int id, JarvisWebView webView) {
        this.id = id;
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        webView.frameworkLoaded = true;
    }
}
