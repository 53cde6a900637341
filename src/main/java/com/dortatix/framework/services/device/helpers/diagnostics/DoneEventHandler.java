/*
 * Turns a finished test's done event into the final result for the owning DianogsticsHandler. It
 * first closes any ask dialog still showing, then moves "value" (when result is "value") and a
 * non-empty "reason" into an "extra" array of {name, type, value} entries, and finally enqueues
 * the object as the result.
 */
package com.dortatix.framework.services.device.helpers.diagnostics;

import logging.LogFormatter;

import android.util.Log;

import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsEvents;
import com.dortatix.mceiotraceagent.diagnostics.EventHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DoneEventHandler extends EventHandler {
    public DoneEventHandler(DianogsticsHandler callee) {
        handler = callee;
    }

    final DianogsticsHandler handler;
    @Override
    public void onEvent(Object o) {
        // The event object must be a DoneEvent; any other type throws here before anything is
        // enqueued.
        DiagnosticsEvents.DoneEvent event = (DiagnosticsEvents.DoneEvent)o;
        JSONObject parm = event.doneParams;
        try {
            // A failure to close the dialog is only logged and does not stop the result from being
            // reported.
            if(handler.getAlert() != null && handler.getAlert().isShowing() == true)
            {
                handler.getAlert().dismiss();
            }
        }
        catch (Exception e) {
            Log.e("mce", LogFormatter.format("[DianogsticsHandler] (StartTestThread) Exception while trying to dismisss dialog: " + e));
        }

        try {
            if (parm != null) {
                JSONObject _o = parm;
                try {
                    JSONArray extra = new JSONArray();

                    // For example, {"result":"value","value":"42"} becomes
                    // {"result":"value","extra":[{"name":"value","type":"text","value":"42"}]}. If
                    // "value" is missing, getString throws, the error is logged and the object is
                    // sent as it stands.
                    if(_o.optString("result").compareTo("value") == 0) {
                        JSONObject resultValue = new JSONObject();

                        resultValue.put("name", "value");
                        resultValue.put("type", "text");
                        resultValue.put("value", _o.getString("value"));

                        //Removing value from the first JSONObject to avoid display of redundant info in results
                        _o.remove("value");
                        extra.put(resultValue);
                    }

                    if(!_o.optString("reason").isEmpty()) {
                        JSONObject reasonValue = new JSONObject();

                        reasonValue.put("name", "reason");
                        reasonValue.put("type", "text");
                        reasonValue.put("value", _o.get("reason"));

                        //Removing reason from the first JSONObject to avoid display of redundant info in results
                        _o.remove("reason");
                        extra.put(reasonValue);
                    }

                    // "extra" is added if keys remain after the moves or if anything was moved, so
                    // it can be an empty array.
                    if(_o.length() > 0 || extra.length() > 0){
                        _o.put("extra", extra);
                    }
                } catch (JSONException e) {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (StartTestThread) Exception: " + e));
                }
            }
        } finally {
            // The finally block means the result is enqueued even when reshaping fails or
            // doneParams is null, in which case null is sent.
            handler.EnqueueResult(true, parm);
        }
    }
}
