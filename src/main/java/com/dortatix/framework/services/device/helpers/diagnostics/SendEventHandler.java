/*
 * Handles the messages a running test sends while it runs, and is attached on the ready event. An
 * ask message is built into an AlertDialog from its args: title, description, up to two options
 * and a context. That dialog is stored on the shared handler and placed above other windows when
 * overlay permission allows. A button click enqueues the chosen option, tagged with the message
 * id. A back press cancels the dialog and posts a cancellation notification to the test.
 */
package com.dortatix.framework.services.device.helpers.diagnostics;

import compat.BackInvokedCompat;

import logging.LogFormatter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import com.dortatix.diagnostics.R;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsEvents;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsProxy;
import com.dortatix.mceiotraceagent.diagnostics.EventHandler;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles messages a test sends. An "ask" becomes a dialog whose button reply goes to the client
 * as progress (the client answers it back through diagnosticTestAnswer, and the promise stays
 * open for the test's result). Anything else is forwarded as is.
 */
class SendEventHandler extends EventHandler {
    /**
     * events is the same DiagnosticsEvents that the handler was registered on, and it is used to
     * post the back-key cancellation to the test.
     */
    public SendEventHandler(DianogsticsHandler callee, DiagnosticsEvents events) {
        handler = callee;
        diagEvents = events;
    }

    final DianogsticsHandler handler;
    final DiagnosticsEvents diagEvents;

    /**
     * Acts only while the dialog is showing: it cancels the dialog, then tells the test the
     * question was dismissed with the back key.
     */
    private void cancelOnBackPress(DiagnosticsEvents diagEvents) {
        if(handler.getAlert() != null && handler.getAlert().isShowing() == true) {
            handler.getAlert().cancel();
            diagEvents.Post(DiagnosticsProxy.Notifications.cancelBackKeyPressed());
        }
    }

    @Override
    public void onEvent(Object o) {
        DiagnosticsEvents.SendEvent event = (DiagnosticsEvents.SendEvent) o;
        JSONObject send = event.send;

        // The message id is captured by both click listeners so the reply can be matched to this
        // ask.
        UUID id = event.id;

        if (DiagnosticsProxy.Notifications.isAsk(send)) {
            try {
                // A missing "args" throws here; the outer catch logs it, and no dialog is shown
                // and no reply is sent.
                JSONObject args = send.getJSONObject("args");
                String title = "";
                String description = "";
                JSONArray options = new JSONArray();

                // Each field is read on its own, so a missing title, description or options list
                // falls back to its empty default instead of aborting the dialog.
                try {
                    title = args.getString("title");
                }
                catch(Exception e) {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) failed to get title: " + e));
                }
                try {
                    description = args.getString("description");
                }
                catch(Exception e) {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) failed to get description: " + e));
                }
                try {
                    options = args.getJSONArray("options");
                }
                catch(Exception e) {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) failed to get options: " + e));
                }
                try {
                    // If "context" is missing, the static m_ctx keeps whatever the previous ask
                    // stored.
                    DianogsticsHandler.m_ctx = (Context) args.get("context");
                }
                catch(Exception e) {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) failed to get context: " + e));
                }

                AlertDialog.Builder builder;
                // Below API 28 the dialog uses the custom dialog theme; from API 28 on it uses the
                // default theme.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P){
                    // dialog theme resource
                    builder = new AlertDialog.Builder(DianogsticsHandler.m_ctx, R.style.AlertDialogCustom);
                }else{
                    builder = new AlertDialog.Builder(DianogsticsHandler.m_ctx);
                }
                builder.setTitle(title);
                builder.setMessage(description);

                try {
                    // The first option becomes the positive button. A click enqueues {"id": id,
                    // "response": {"answer": option}}. Options past the second are ignored.
                    if (options.length() > 0) {
                        JSONObject first = options.getJSONObject(0);

                        String caption;
                        caption = first.getString("caption");

                        builder.setPositiveButton(caption, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject response_first = new JSONObject();
                                    response_first.put("answer", first);

                                    JSONObject response = new JSONObject();
                                    response.put("id", id.toString());
                                    response.put("response", response_first);

                                    // Enqueue rather than EnqueueResult: the answer goes out as a
                                    // progress message, and the final result comes later from
                                    // DoneEventHandler.
                                    handler.Enqueue(true, response);
                                } catch (JSONException e) {
                                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onClick) Exception: " + e));
                                }
                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) Exception1: " + e));
                }

                try {
                    if (options.length() > 1) {
                        // The second option becomes the negative button, with the same reply shape
                        // as the first.
                        JSONObject first = options.getJSONObject(1);

                        String caption;
                        caption = first.getString("caption");

                        builder.setNegativeButton(caption, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject response_first = new JSONObject();
                                    response_first.put("answer", first);

                                    JSONObject response = new JSONObject();
                                    response.put("id", id.toString());
                                    response.put("response", response_first);

                                    handler.Enqueue(true, response);
                                } catch (JSONException e) {
                                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onClick) Exception: " + e));
                                }
                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) Exception2: " + e));
                }

                handler.setAlert(builder.create());

                // Touching outside does not close the dialog, so the only ways out are a button,
                // the back key or the test finishing.
                handler.getAlert().setCanceledOnTouchOutside(false);

                // With overlay permission, the window is TYPE_APPLICATION_OVERLAY from API 26 on
                // and TYPE_PHONE before it; without permission it is TYPE_APPLICATION.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(DianogsticsHandler.m_ctx))
                {
                    handler.getAlert().getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Settings.canDrawOverlays(DianogsticsHandler.m_ctx))
                {
                    handler.getAlert().getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                }
                else
                {
                    handler.getAlert().getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                }

                // These flags let the dialog wake the screen, keep it on and appear over the lock
                // screen.
                handler.getAlert().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

                // Returning true consumes every key, so only the back key has any effect, and it
                // goes through cancelOnBackPress.
                handler.getAlert().setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                            cancelOnBackPress(diagEvents);
                        }
                        return true;
                    }
                });

                // From API 33, back gestures arrive through OnBackInvokedDispatcher, so a callback
                // is registered there and removed when the dialog is dismissed.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    OnBackInvokedCallback backCallback = () -> cancelOnBackPress(diagEvents);
                    BackInvokedCompat.registerOnBackInvokedCallback(handler.getAlert().getOnBackInvokedDispatcher(), backCallback);
                    handler.getAlert().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BackInvokedCompat.unregisterOnBackInvokedCallback(handler.getAlert().getOnBackInvokedDispatcher(), backCallback);
                        }
                    });
                }


                // Any failure while building or showing the dialog is caught below and logged, and
                // no reply is enqueued for this ask.
                handler.getAlert().show();
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) Exception when asking user: " + e));
            }
        }
        else {
            // not a question for the user: forward the message
            handler.Enqueue(true, send);
        }
    }
}
