/*
 * Provides a diagnostics IPC service with two methods. registerDiagnosticsLibHandler stores a
 * promise that serves as the channel to the test library. runDiagnosticsLibTests sends a
 * "runTests" request tagged with a random context id over that channel and returns a promise for
 * that run. A listener on the channel keeps only messages whose context matches. It completes the
 * run's promise on "testResults" and relays "testEvent", "logEvent" and "testError" as sent
 * events. A second listener, on the run's promise, forwards "testNotification" messages back to
 * the channel. Registration must come first, or no request is sent.
 */
package com.dortatix.framework.services.diagnostics;

import logging.LogFormatter;

import android.util.Log;

import com.dortatix.framework.services.Service;

import java.util.UUID;

import promise.TriggerListener;
import promise.Promise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Diagnostics extends Service {

    private final String SERVICE_STORE_NAME = "services_diagnostics";
    /**
     * Shared by registration and every run. It stays null until registerDiagnosticsLibHandler is
     * called.
     */
    private Promise diagnosticsTestLibraryHandler;


    public Diagnostics() {

    }

    // ######################################################
    // #################### SERVICE LIFECYCLE ###############
    // ######################################################

    @Override
    public Promise internalServiceInitialize() {
        // Completes at once with null because the service needs no asynchronous setup.
        Promise p = new Promise();
        p.complete(null);
        return p;
    }


    //##############################################################
    //################ DIAGNOSTICS METHODS REQUESTS  ################
    //##############################################################
    public Promise registerDiagnosticsLibHandler() {
        // Each call replaces the stored promise. Runs started later attach to the new one, while
        // listeners from earlier runs stay on the old one.
        this.diagnosticsTestLibraryHandler = new Promise();
        return this.diagnosticsTestLibraryHandler;
    }

    public Promise runDiagnosticsLibTests(JSONArray tests, JSONObject tapEvents) {
        Log.d("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) received tests request " + tests));
        final Promise pr = new Promise();
        // Without a handler, nothing is sent and the returned promise has no listeners, so this
        // method never completes it.
        if (this.diagnosticsTestLibraryHandler != null) {
            // uniquely identify a run in case of multiple requests from the client
            final String context = UUID.randomUUID().toString();

            try {
                // create an object to be sent to the handler
                JSONObject toNotification = new JSONObject("{\"name\": \"runTests\"}");
                JSONObject data = new JSONObject();
                data.put("context", context);
                data.put("tests", tests);
                data.put("meta", tapEvents);
                toNotification.put("data", data);

                // Every run adds its own listener to the same shared channel, so each listener
                // sees messages meant for other runs and must filter by context.
                this.diagnosticsTestLibraryHandler.addListener(new TriggerListener() {
                    @Override
                    public void onTrigger(Object n) {
                        Log.d("mce", LogFormatter.format("[Diagnostics] (diagnosticsTestLibraryHandler.onNotify) received notification " + n));
                        JSONObject notification = (JSONObject) n;
                        String name = notification.optString("name", "");
                        // The inner payload is read from the "notification" key, not from "data".
                        // Messages without that key are ignored.
                        JSONObject data = notification.optJSONObject("notification");
                        if (data == null) return;
                        // if context mismatch, the event is for other runs
                        if (!data.optString("context", "").equals(context)) return;

                        // Only "testResults" completes the run's promise, with {"results": ...}.
                        // The other names send intermediate events and leave the run open. Unknown
                        // names are dropped.
                        if (name.equals("testResults")) { // test results
                            JSONArray results = data.optJSONArray("results");
                            JSONObject dataObj = new JSONObject();
                            try {
                                dataObj.put("results", results);
                            } catch (JSONException e) {
                                Log.e("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) failed to handle testResults " + e));
                            }
                            // Completes even when the put failed; the result object is then empty.
                            pr.complete(dataObj);
                        } else if (name.equals("testEvent")) { // test event
                            // For example,
                            // {"name":"testEvent","notification":{"context":c,"name":"t1","id":"7","data":{...}}}
                            // is sent on as
                            // {"name":"testEvent","data":{"name":"t1","id":"7","data":{...}}}. The
                            // context is dropped.
                            String test = data.optString("name");
                            String id = data.optString("id");
                            JSONObject payload = data.optJSONObject("data");
                            JSONObject rawEvent = new JSONObject();
                            JSONObject eventData = new JSONObject();
                            try {
                                eventData.put("name", test);
                                eventData.put("id", id);
                                eventData.put("data", payload);
                                rawEvent.put("name", "testEvent");
                                rawEvent.put("data", eventData);
                            } catch (JSONException e) {
                                Log.e("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) failed to handle testEvent " + e));
                            }
                            pr.send(rawEvent);
                        } else if (name.equals("logEvent")) { // log event
                            // Copies the log fields one by one, so any other keys in the payload
                            // are not passed on.
                            String id = data.optString("id");
                            String type = data.optString("type");
                            String testName = data.optString("testName");
                            String eventName = data.optString("eventName");
                            JSONObject payload = data.optJSONObject("data");
                            JSONObject rawEvent = new JSONObject();
                            JSONObject eventData = new JSONObject();
                            try {
                                eventData.put("id", id);
                                eventData.put("type", type);
                                eventData.put("testName", testName);
                                eventData.put("eventName", eventName);
                                eventData.put("data", payload);
                                rawEvent.put("name", "logEvent");
                                rawEvent.put("data", eventData);
                            } catch (JSONException e) {
                                Log.e("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) failed to handle logEvent " + e));
                            }
                            pr.send(rawEvent);
                        } else if (name.equals("testError")) { // test error
                            // The error text is read from "message" and written back under the
                            // same key. Missing strings become empty through optString.
                            String id = data.optString("id");
                            String testName = data.optString("testName");
                            String errorSource = data.optString("errorSource");
                            String errorName = data.optString("errorName");
                            String completeError = data.optString("message");

                            JSONObject rawEvent = new JSONObject();
                            JSONObject errorData = new JSONObject();
                            try {
                                errorData.put("id", id);
                                errorData.put("testName", testName);
                                errorData.put("errorSource", errorSource);
                                errorData.put("errorName", errorName);
                                errorData.put("message", completeError);
                                rawEvent.put("name", "testError");
                                rawEvent.put("data", errorData);
                            } catch (JSONException e) {
                                Log.e("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) failed to handle testError " + e));
                            }
                            pr.send(rawEvent);
                        }
                    }
                });

                // Handles the reverse direction: messages sent on the run's promise go toward the
                // test library.
                pr.addListener(new TriggerListener() {
                    @Override
                    public void onTrigger(Object data) {
                        Log.d("mce", LogFormatter.format("[Diagnostics] (pr.onNotify) received notification " + data));
                        JSONObject notification = (JSONObject) data;
                        // Casting a null trigger value gives null, hence this check.
                        if (notification == null) return;
                        String name = notification.optString("name", "");
                        JSONObject notificationData = notification.optJSONObject("notification");
                        if (notificationData == null) {
                            return;
                        }

                        if (name.equals("testNotification")) {
                            JSONObject notificationObj = new JSONObject();

                            try {
                                // Writes the run's context into the incoming nested data object in
                                // place. The forwarded message then carries the id that the test
                                // library side uses to match replies.
                                notificationData.optJSONObject("data").put("context", context);
                                notificationObj.put("name", notificationData.optString("name"));
                                notificationObj.put("data", notificationData.optJSONObject("data"));
                            } catch (JSONException e) {
                                Log.e("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) failed to handle testNotification " + e));
                            }
                            Log.d("mce", LogFormatter.format("[Diagnostics] (pr.onNotify) calling notification " + notificationObj));
                            // Looks the handler up at send time, so a handler registered after
                            // this run began receives the message.
                            getDiagnosticsTestLibraryHandler(Diagnostics.this).send(notificationObj);
                        }
                    }
                });

                // Sent only after both listeners are attached, so the run's replies already have a
                // listener to reach.
                this.diagnosticsTestLibraryHandler.send(toNotification);
            } catch (JSONException e) {
                // On failure, pr is still returned, but the request was never sent.
                Log.e("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) Exception " + e));
            }
        } else {
            Log.w("mce", LogFormatter.format("[Diagnostics] (runDiagnosticsLibTests) Diagnostics handler is null"));
        }

        return pr;
    }

    @Override
    public void setServiceMethodsMap() {
        // Maps IPC request ids to method names called by name. The parameter name and type arrays
        // must match each method's parameters in order.
        mServiceMethodsMap.put(IPC.protocol.request.RUN_DIAGNOSTICS_LIBRARY_TESTS, "runDiagnosticsLibTests");
        mServiceMethodsMap.put(IPC.protocol.request.REGISTER_DIAGNOSTICS_LIBRARY_TESTS_HANDLER, "registerDiagnosticsLibHandler");
        mNativeMethodParamNames.put("runDiagnosticsLibTests", new String[]{"tests", "meta"});
        // Marks "meta" as optional, which is why tapEvents can arrive as null.
        mOptionalParamNames.put("runDiagnosticsLibTests", "meta");
        mNativeMethodParamNames.put("registerDiagnosticsLibHandler", new String[]{});
        mNativeMethodParamTypes.put("runDiagnosticsLibTests", new Class[]{JSONArray.class, JSONObject.class});
        mNativeMethodParamTypes.put("registerDiagnosticsLibHandler", new Class[]{});
    }

    @Override
    public void setServiceName() {
        mServiceName = "diagnostics";
    }

    /**
     * Static accessor that the run's listeners use to reach the current handler.
     */
    public static Promise getDiagnosticsTestLibraryHandler(Diagnostics diagnostics){
        return diagnostics.diagnosticsTestLibraryHandler;
    }


}
