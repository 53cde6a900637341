package webbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.display.Display;
import com.dortatix.framework.services.display.DisplayDelegate;
import com.dortatix.jarviswebview.JarvisWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogFormatter;
import promise.Promise;
import promise.TriggerListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's way to the framework, window.AndroidWebViewBridge:
 * - serviceCall(id, service, code, command): passes the call to the service ServiceManager.getService
 *   gives, or rejects it as notSupported as ServiceManager.serviceCall does when there is none (command is the JSON object of the request's parameters). Its events and its outcome come back
 *   to the page as window.onBridgeMessage({"id":id, "type":"event"|"resolve"|"reject",
 *   "data":...}).
 * - sendNotification(id, notification): hands a notification (a JSON object's text, such as
 *   {"notification":{"name":"stop"}}) to the open call id.
 * - getFlowInput(): the flow's input (the launch's flowInput) as a JSON object's text.
 * - flowResult(result): ends the flow with its result (a JSON object's text).
 * The calls run on the main thread, in the order the page makes them. A display service call
 * first makes this activity the display service's delegate (its status bar is the one styled).
 */
public class WebViewBridge {

    private final Context context;
    private final JarvisWebView webView;
    private final DisplayDelegate displayDelegate;
    /** The bundled page (file:///android_asset + webViewUrl). */
    public final String defaultUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Promise> openCalls = new ConcurrentHashMap<>();

    public WebViewBridge(Context context, JarvisWebView webView, DisplayDelegate displayDelegate, String defaultUrl) {
        this.context = context;
        this.webView = webView;
        this.displayDelegate = displayDelegate;
        this.defaultUrl = defaultUrl;
    }

    @JavascriptInterface
    public String getFlowInput() {
        JSONObject flowInput = webView.flowInput;
        return flowInput == null ? "{}" : flowInput.toString();
    }

    @JavascriptInterface
    public void serviceCall(final String id, final String serviceName, final int serviceCode, final String command) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                call(id, serviceName, serviceCode, command);
            }
        });
    }

    @JavascriptInterface
    public void sendNotification(final String id, final String notification) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Promise promise = openCalls.get(id);
                try {
                    if (promise != null) {
                        promise.sendNotification(new JSONObject(notification));
                    }
                } catch (JSONException e) {
                    Log.e("mce", LogFormatter.format("[WebViewBridge] (sendNotification) Exception: " + e));
                }
            }
        });
    }

    @JavascriptInterface
    public void flowResult(final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webView.resultHandler != null) {
                        webView.resultHandler.onResult(new JSONObject(result));
                    }
                } catch (JSONException e) {
                    Log.e("mce", LogFormatter.format("[WebViewBridge] (flowResult) Exception: " + e));
                }
            }
        });
    }

    private void call(final String id, String serviceName, int serviceCode, String command) {
        Log.d("mce", LogFormatter.format("[WebViewBridge] (serviceCall) " + serviceName + " " + serviceCode + " " + command));
        Service service = ServiceManager.getService(serviceName);
        if (service instanceof Display) {
            ((Display) service).mDisplayDelegate = displayDelegate;
        }
        Promise promise = service != null ? service.call(serviceCode, command) : Promise.rejected("{serviceResponse:\"notSupported\"}");
        openCalls.put(id, promise);
        promise.addTriggerListener(new TriggerListener<Object>() {
            @Override
            public void onTrigger(Object event) {
                reply(id, "event", event);
            }
        });
        promise.done(new TriggerListener<Object>() {
            @Override
            public void onTrigger(Object value) {
                openCalls.remove(id);
                reply(id, "resolve", value);
            }
        }).fail(new TriggerListener<Object>() {
            @Override
            public void onTrigger(Object reason) {
                openCalls.remove(id);
                reply(id, "reject", reason);
            }
        });
    }

    private void reply(String id, String type, Object data) {
        final JSONObject message = new JSONObject();
        try {
            Object wrapped = JSONObject.wrap(data);
            message.put("id", id).put("type", type).put("data", wrapped == null ? JSONObject.NULL : wrapped);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[WebViewBridge] (reply) Exception: " + e));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("window.onBridgeMessage(" + message + ")", webView.webViewCallback);
            }
        });
    }
}
