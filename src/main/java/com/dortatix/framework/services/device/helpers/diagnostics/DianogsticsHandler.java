/*
 * Runs one diagnostics test chosen by name and reports its outcome through the inherited
 * Enqueue/EnqueueResult queue. Execute first looks up, under a shared lock, reflective handles to
 * a factory's GetDiagnosticsTest and isTestFullScreenTest static methods. It then maps params[0]
 * to a DiagnosticsTestEnum and fetches that test's class. Depending on the JSON options in
 * params[1], it reports an immediate ABORTED result ("fakeSkip"), opens a preview activity and
 * waits for its broadcast ("showPreview"), or starts the test at once. StartTestThread builds the
 * test on a new thread, and the DoneEventHandler and SendEventHandler attached on the ready event
 * carry the final result and interim messages back. The alert field is shared with those handlers,
 * so the done handler can close a dialog the send handler opened.
 */
package com.dortatix.framework.services.device.helpers.diagnostics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.TestObject;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsEvents;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsTestEnum;
import com.dortatix.mceiotraceagent.diagnostics.EventHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import promise.Promise;

import org.json.JSONArray;
import org.json.JSONObject;

public class DianogsticsHandler extends TestObject {
    /**
     * Lock for the reflective lookup in Execute; it is static, so lookups are serialized across
     * every handler instance, not just this one.
     */
    static Object m_objFactoryWaiter = new Object();

    /**
     * Receiver for the preview screen's reply; it is set only on the showPreview path, and
     * StartTestThread checks it together with m_bUnregistered to decide whether it still has to
     * unregister it.
     */
    private BroadcastReceiver m_previewBroadcastReceiver = null;
    private boolean m_bUnregistered = false;

    /**
     * Dialog for a test's "ask" message: SendEventHandler creates and shows it, and
     * DoneEventHandler dismisses it if it is still up when the test finishes.
     */
    private AlertDialog alert;
    public DianogsticsHandler(short shFactoryID, int nContext, Context ctx, Promise promise, Object... tParams) {
        super(shFactoryID, nContext, ctx, promise, tParams);
    }

    AlertDialog getAlert() {
        return alert;
    }

    void setAlert(AlertDialog alert) {
        this.alert = alert;
    }

    /* ---------------------- **  Specific Static Data for the Diagnostics Handler */
    static Method m_diagFactory_GetDiagnosticsTest = null;
    /**
     * Reflective handles are static, so once filled they serve every instance; they stay null
     * until Execute resolves them.
     */
    static Method m_diagFactory_IsFullScreenTest = null;
    /**
     * Set by SendEventHandler from an ask's "context" argument and used to build and place its
     * dialog; shared by all instances.
     */
    static Context m_ctx;

    /**
     * Invokes the static factory method with a null receiver. Any failure, including a handle that
     * is still null, is logged and yields null, which Execute treats as "no such test" and answers
     * with false.
     */
    private Class<?> GetDiagnosticsTest(DiagnosticsTestEnum nTestID) {
        Class<?> ret = null;
        try {
            ret = (Class<?>)m_diagFactory_GetDiagnosticsTest.invoke(null, nTestID);
        }
        catch (Exception e) {
            Log.e("mce", LogFormatter.format("[DianogsticsHandler] (GetDiagnosticsTest) Exception: " + e));
        }
        return ret;
    }

    /**
     * Same pattern as GetDiagnosticsTest: on any failure it returns false, so the
     * "showBottomToolbar" flag is simply not added.
     */
    private  boolean isTestFullScreenTest(DiagnosticsTestEnum nTestID) {
        boolean ret = false;
        try {
            ret = (boolean)m_diagFactory_IsFullScreenTest.invoke(null, nTestID);
        }
        catch (Exception e) {
            Log.e("mce", LogFormatter.format("[DianogsticsHandler] (isTestFullScreenTest) Exception: " + e));
        }
        return ret;
    }


    @Override
    public boolean Execute(Object... params) {
        Log.d("mce", LogFormatter.format("[DianogsticsHandler] Called Execute on handler"));
        // Prepare Diagnostics Factory

        synchronized (m_objFactoryWaiter) {

            // Each lookup runs only while its handle is null, so a failed class load leaves it
            // null and the next Execute tries again; Prepare is invoked after each successful
            // lookup.
            if (m_diagFactory_GetDiagnosticsTest == null) {
                try {
                    Class<?> cls = Class.forName("com.dortatix.diagnostics.DiagnosticsTestFactory");
                    m_diagFactory_GetDiagnosticsTest = cls.getDeclaredMethod("GetDiagnosticsTest", DiagnosticsTestEnum.class);
                    cls.getMethod("Prepare").invoke(null);
                }
                catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (Execute) Failed initiating DiagnosticsTestFactory1: " + e));
                }
            }
            if (m_diagFactory_IsFullScreenTest == null) {
                try {
                    Class<?> cls = Class.forName("com.dortatix.diagnostics.DiagnosticsTestFactory");
                    m_diagFactory_IsFullScreenTest = cls.getDeclaredMethod("isTestFullScreenTest", DiagnosticsTestEnum.class);
                    cls.getMethod("Prepare").invoke(null);
                }
                catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (Execute) Failed initiating DiagnosticsTestFactory2: " + e));
                }
            }
        }

        String strTestName = null;
        // params[0] must be a String. Any other type throws a ClassCastException, which is logged,
        // strTestName stays null and Execute returns false without enqueuing any result.
        if (params != null && params.length > 0 && params[0] != null) {
            try {
                strTestName = (String) params[0];
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[DianogsticsHandler] (Execute) Params conversion error: " + e));
            }
        }

        if (strTestName == null) {
            return false;
        }

        try {

            // valueOf throws IllegalArgumentException for a name that is not an enum constant; the
            // catch below turns that into a CANCELED result and false.
            DiagnosticsTestEnum nTestID = DiagnosticsTestEnum.valueOf(strTestName);
            Class<?> testCls = GetDiagnosticsTest(nTestID);
            if (testCls == null)
                return false;

            // params[1] must be a JSONObject when present, and it is modified in place by the put
            // below. When it is absent, every option reads as false or empty and the test starts
            // at once.
            JSONObject _paramsFinal = (params != null && params.length > 1 && params[1] != null) ?  (JSONObject)params[1] : new JSONObject();
            
            boolean showPreview = _paramsFinal.optBoolean("showPreview");
            boolean fakeSkip = _paramsFinal.optBoolean("fakeSkip");

            // Full-screen tests get "showBottomToolbar": true in the parameters that are later
            // handed to diagEvents.Start.
            if (isTestFullScreenTest(nTestID))
                _paramsFinal.put("showBottomToolbar", true);

            // fakeSkip is checked first, so it wins over showPreview, and the test class is never
            // constructed.
            if (fakeSkip) {
                EnqueueResult(true, new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.ABORTED).build());
            }
            else if (showPreview) {
                String previewInstructions = _paramsFinal.optString("previewInstructions", "");
                String title = _paramsFinal.optString("testTitle");
                String icon = _paramsFinal.optString("categoryIcon");
                String image = _paramsFinal.optString("previewImage", "previewImage.svg");
                // When the key is missing this defaults to true, so the preview offers a fail
                // button unless it is turned off.
                Boolean hasFailButton = _paramsFinal.optBoolean("previewHasFailButton", true);

                // in case we specified Instructions with <br/> - replace with crlf.
                String instructions = previewInstructions.replace("<br/>", "\r\n");
                String iconName = icon;

                // Without "categoryIcon" the icon comes from the test name: for example,
                // "CAMERA_FRONT" gives "CAMERA", then "iconCAMERA.svg", then "iconcamera.svg". A
                // name with no "_" leaves the icon empty.
                if(iconName.length() == 0) {
                    int categoryStringPosition = strTestName.indexOf("_");
                    if(categoryStringPosition != -1) {
                        iconName = strTestName.substring(0, categoryStringPosition);
                        // derive the icon from the test name's prefix before the first "_", in lower case
                        iconName = "icon" + iconName + ".svg";
                        iconName = iconName.toLowerCase();
                    }
                }

                // The flags start the preview in a new task, clear any instance above it, keep it
                // out of recents and skip the animation. m_nContext goes along so the reply can
                // carry the matching action suffix.
                Intent intent = new Intent(m_ctxContext, DiagnosticsPreviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("context", m_nContext);
                intent.putExtra("title", title);
                intent.putExtra("icon", iconName);
                intent.putExtra("image", image);
                intent.putExtra("instructions", instructions);
                intent.putExtra("previewHasFailButton", hasFailButton);

                m_ctxContext.startActivity(intent);


                final JSONObject jsObjParamsFinal = _paramsFinal;
                // The receiver handles one reply: after any result code, or an exception, it
                // unregisters itself and sets m_bUnregistered.
                m_previewBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // A reply without a "Result" extra defaults to 3, which starts the test.
                        short Result = intent.getShortExtra("Result", (short) 3);

                        JSONObject jsonObject = null;

                        try {
                            // Codes 0, 1 and 4 all give ABORTED, and 1 and 4 have their reason
                            // moved into "extra" by ParseReasonIntoResult. 2 gives FAIL, and any
                            // code not listed enqueues nothing.
                            switch (Result) {
                                case 3: // start the test
                                    jsonObject = null;
                                    // jsonObject stays null here because the test's own done event
                                    // reports the result later.
                                    StartTestThread(jsObjParamsFinal, testCls, nTestID);
                                    break;
                                case 2: // fail
                                    jsonObject = new DiagnosticsResultBuilder()
                                            .result(DiagnosticsResultBuilder.Results.FAIL)
                                            .build();
                                    break;
                                case 0: // abort
                                    jsonObject = new DiagnosticsResultBuilder()
                                            .result(DiagnosticsResultBuilder.Results.ABORTED)
                                            .build();
                                    break;
                                case 1: // abort all
                                    jsonObject = new DiagnosticsResultBuilder()
                                            .result(DiagnosticsResultBuilder.Results.ABORTED)
                                            .reason("AbortAll")
                                            .build();
                                    jsonObject = ParseReasonIntoResult(jsonObject);
                                    break;
                                case 4: // back key
                                    jsonObject = new DiagnosticsResultBuilder()
                                            .result(DiagnosticsResultBuilder.Results.ABORTED)
                                            .reason("Back key pressed")
                                            .build();
                                    jsonObject = ParseReasonIntoResult(jsonObject);
                                    break;
                                default:
                                    break;
                            }

                            if (jsonObject != null)
                                EnqueueResult(true, jsonObject);
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("[DianogsticsHandler] (Execute-onReceive) Exception caught in Preview Screen BroadcastReceiever " + e));
                        }
                        LocalBroadcastManager.getInstance(m_ctxContext).unregisterReceiver(this);
                        m_bUnregistered = true;
                    }
                };
                // The action name ends with m_nContext, so each handler hears only the preview it
                // started for its own context.
                LocalBroadcastManager.getInstance(m_ctxContext).registerReceiver(
                        m_previewBroadcastReceiver,
                        new IntentFilter("com.dortatix.framework.services.device.agent.com.com.mce.diagnostics.diagnostics.DiagnosticsPreviewActivity_Results" + m_nContext)
                );
            }
            else {
                StartTestThread(_paramsFinal, testCls, nTestID);
            }
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[DianogsticsHandler] (Execute) Exception: " + ex));
            // Any exception in lookup, parsing or launching enqueues a CANCELED result. On the
            // other paths, true means only that the test or preview was started, not that it
            // finished.
            EnqueueResult(true, new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED).build());
            return false;
        }

        return true;
    }
    /**
     * Moves a non-empty "reason" into a one-element "extra" array and removes the top-level key.
     * For example, reason "AbortAll" becomes extra
     * [{"name":"reason","type":"text","value":"AbortAll"}]. Without a reason the object comes back
     * unchanged with no "extra". The same object is modified and returned, even when a JSON error
     * stops it partway.
     */
    public JSONObject ParseReasonIntoResult(JSONObject jsonObject)
    {
        try {
            JSONArray extra = new JSONArray();

            if(!jsonObject.optString("reason").isEmpty()) {
                JSONObject reasonValue = new JSONObject();

                reasonValue.put("name", "reason");
                reasonValue.put("type", "text");
                reasonValue.put("value", jsonObject.get("reason"));

                //Removing reason from the first JSONObject to avoid display of redundant info in results
                jsonObject.remove("reason");
                extra.put(reasonValue);
                jsonObject.put("extra", extra);
            }
        }
        catch (Exception e)
        {
            Log.e("mce", LogFormatter.format("[DianogsticsHandler] (ParseReasonIntoResult) Exception: " + e));
        }

        return jsonObject;
    }
    /**
     * Called directly by Execute or from the preview receiver's "start" code. In both cases a
     * receiver that is still registered is removed first, so a later preview reply cannot trigger
     * a second result.
     */
    public void StartTestThread(JSONObject jsObjParamsFinal, Class<?> testCls, DiagnosticsTestEnum nTestID) {
        // If immediate start - ensure broadcast receiver unregistered!
        if (m_previewBroadcastReceiver != null && !m_bUnregistered) {
            m_bUnregistered = true;
            LocalBroadcastManager.getInstance(m_ctxContext).unregisterReceiver(m_previewBroadcastReceiver);
        }

        // Run the test on a dedicated thread
        Thread thr = new Thread(new Runnable() {
            public void run() {
                try {
                    // The test class must have a public (int, DiagnosticsTestEnum, Context)
                    // constructor. Otherwise getConstructor throws, and the catch below reports
                    // CANCELED.
                    Constructor<?> diagTestCtor = testCls.getConstructor(int.class, DiagnosticsTestEnum.class, Context.class);
                    // Events are keyed by m_nContext, the same value passed to the test
                    // constructor.
                    final DiagnosticsEvents diagEvents = new DiagnosticsEvents(m_nContext);

                    // The Done and Send handlers are attached only once ready fires. They are in
                    // place before the test is started with its parameters, so its replies reach
                    // them.
                    diagEvents.OnReady(new EventHandler() {
                                           @Override
                                           public void onEvent(Object o) {
                                               diagEvents.OnDone(new DoneEventHandler(DianogsticsHandler.this));
                                               diagEvents.OnSend(new SendEventHandler(DianogsticsHandler.this, diagEvents));
                                               // Start gets the final parameters, including any
                                               // "showBottomToolbar" added in Execute.
                                               diagEvents.Start(jsObjParamsFinal);
                                           }
                                       }
                    );

                    // The new test instance is not stored; from here on the handler reaches the
                    // test only through diagEvents.
                    diagTestCtor.newInstance(m_nContext, nTestID, m_ctxContext);
                }
                catch (Exception e) {
                    // A failure here is logged and reported as CANCELED.
                    Log.e("mce", LogFormatter.format("[DianogsticsHandler] (onEvent) \"Exception in starting Test: " + e));
                    EnqueueResult(true, new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED).build());
                }
            }
        });
        // Execute returns without waiting for this thread; results arrive only through the queue.
        thr.start();
    }
}
