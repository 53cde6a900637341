/*
 * Buffers log events in an encrypted local SQLite table and uploads them in batches, either
 * through a GraphQL logging client or as single HTTP POSTs. Events enter through writeEvents,
 * which is also reached through the IPC WRITE_EVENT mapping and through sendInfoLog. writeEvents
 * tags each event with its severity, with identifier labels from the host service and with the
 * framework id, then saves it. At startup, internalServiceInitialize gets the framework id from
 * the host service, derives the encryption key from it, reads the service URL, flush interval and
 * batch size from the configuration store, and starts a fixed-rate timer. sendEvents runs from
 * that timer and from message 0 on a dedicated handler thread; under the instance lock it decrypts
 * stored rows, uploads one batch and deletes the rows the uploader reports as handled. The static
 * getters and setters let the anonymous listeners reach instance state.
 */
package com.dortatix.framework.services.logging;

import logging.LogFormatter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import checks.Checks;

import client.ApiCallback;
import client.LoggingApiService;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.auth.Auth;
import com.dortatix.framework.services.configuration.Configuration;
import com.dortatix.framework.services.connectivity.Connectivity;
import com.dortatix.framework.services.device.helpers.utils.HttpUtils;
import com.dortatix.framework.services.host.Host;
import com.dortatix.framework.services.logging.db.LoggingDBHelper;

import common.Crypto;
import promise.Promise;
import promise.TriggerListener;

import events.LogEvent;
import events.LogEventList;
import events.PackageVersion;

import eventsapi.EventResult;
import eventsapi.WriteEventsData;
import eventsapi.WriteEventsRequest;

import exceptions.ApiException;

import graphql.ApiResponse;
import graphql.OptionalInput;

import loggingapi.LoggingApiClient;

import responses.ResponseBuilder;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging - Logging, Flushing and upload capabilities
 */
public class Logging extends Service {

    /**
     * Chosen at startup from the service URL: GraphQL when the URL contains "graphql", otherwise
     * Restful. sendEvents sends any value other than GraphQL, including null, down the legacy POST
     * path.
     */
    public enum LoggingClientType {
        Restful,
        GraphQL
    }

    /**
     * The lowercase names match the event_severity strings carried by events, such as the "info"
     * that sendInfoLog writes.
     */
    public enum Severity {
        CRITICAL("critical"),
        ERROR("error"),
        WARNING("warning"),
        INFO("info"),
        DEBUG("debug");

        private String enumValue;

        Severity(String value) {
            enumValue = value;
        }
    }

    /**
     * Upper bound in milliseconds that sendEvents waits, while holding the instance lock, for an
     * upload promise to settle.
     */
    private final long TIME_OUT = 30000L;
    /**
     * Configuration store that is synced and read for the upload settings; writeEvents reads
     * loggingIndexes from the same store name.
     */
    private final String LOGGING_SERVICE_STORE_NAME = "services_logging";
    private final String LOG_FILE_PREF_INTERVAL_KEY = "intervalTime";
    /**
     * Upload endpoint from the serviceURL setting. While it is empty, sendEvents returns at once
     * and events keep accumulating in the table.
     */
    private String mWriteEventsService = "";
    /**
     * Filled from the host's frameworkId, or "" when that key is absent. It is the input to key
     * derivation and is copied into every event sent.
     */
    private String mFrameworkID = "";
    /**
     * Built once the key is derived. Until then saveLog cannot encrypt, so events are not stored.
     */
    private Crypto mCrypto = null;
    /**
     * Timer period in milliseconds, read once when initTimers schedules the task. It is replaced
     * by flushInterval, or reset to 5000 when that value can't be parsed.
     */
    private long mTimerInterval = 5000;
    /**
     * Maximum number of queue items either uploader sends in one pass; the remaining rows wait for
     * later passes.
     */
    private long mBatchSize = 50;
    /**
     * Timeout handed to HttpUtils for each legacy POST.
     */
    private final int mDefaultHttpConnectionTimeout = 10000;
    /**
     * Key bytes produced by Crypto.deriveKey from the framework id and used to construct mCrypto.
     */
    private byte[] mDatabaseSpecialChars = null;
    /**
     * Created in initializeDatabase. sendEvents returns when it is null.
     */
    private LoggingDBHelper mLoggingDBHelper;
    /**
     * isTimersAlive reports true only while both this and mTimerTask are set.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Stays null until the serviceURL listener runs.
     */
    private LoggingClientType mClientType = null;

    /**
     * Bound to sendEventsThread's looper. Message what 0 runs a send pass there, and what 1
     * removes any pending what 0 messages.
     */
    private Handler mHtHandler;

    /**
     * Create a map of serviceMethods and matching method names
     */
    @Override
    public void setServiceMethodsMap() {
        // Routes the IPC WRITE_EVENT request to writeEvents. The two maps below declare that it
        // takes one argument, named logs and typed JSONArray, matching writeEvents(JSONArray).
        mServiceMethodsMap.put(IPC.protocol.request.WRITE_EVENT, "writeEvents");

        mNativeMethodParamNames.put("writeEvents", new String[]{"logs"});
        mNativeMethodParamTypes.put("writeEvents", new Class[]{JSONArray.class});
    }

    /**
     * Set service name
     */
    @Override
    public void setServiceName() {
        mServiceName = "logging";
    }

    /**
     * Create a handle thread in order to prevent ANR
     */
    private void initHandleThread() {

        // Looper.prepare throws if the thread already has a looper, hence the check. The handler
        // below uses sendEventsThread's looper, not this one.
        if (null == Looper.myLooper()) {
            Looper.prepare();
        }
        // Upload passes run on this background thread, so their network calls and latch waits keep
        // the posting thread free.
        HandlerThread sendEventsThread = new HandlerThread("sendEventsThread");
        sendEventsThread.start();

        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Code 0 runs a full send pass on this thread. Code 1, posted when the table is
                // empty, clears queued code 0 messages so no more empty passes run until
                // writeEvents posts again.
                switch (msg.what) {
                    case 0:
                        triggerSendEvents(Logging.this);
                        break;
                    case 1:
                        getHtHandler(Logging.this).removeMessages(0);
                        break;
                }

                return false;
            }
        };

        mHtHandler = new Handler(sendEventsThread.getLooper(), callback);
        // Queues one pass at startup. sendEvents returns at once if no service URL has been set
        // yet.
        mHtHandler.sendEmptyMessage(0);
    }

    /**
     * Create local DB instance
     */
    private void initializeDatabase() {
        // saveLog and removeLog use this helper without a null check, so it must exist before
        // events are saved.
        mLoggingDBHelper = new LoggingDBHelper(mContext);
    }

    /**
     * @param storeKeys Synced values that needed to be fetched
     * @param arrOfTriggerListeners Methods to call once values are fetched
     *
     * Get predefined configuration values from configuration service*/
    private void fetchConfigurationValues(String[] storeKeys,
                                                      final TriggerListener... arrOfTriggerListeners) {

        // Keys and listeners are paired by position, so the lengths must match. For example,
        // keysArray[1] "flushInterval" goes to the second listener.
        if ((null == storeKeys) || (null == arrOfTriggerListeners)
                || (storeKeys.length != arrOfTriggerListeners.length)) {
            Log.d("mce", LogFormatter.format(
                    "[Logging] (fetchConfigurationValue) wrong arguments"));
            return;
        }

        final Configuration configuration = (Configuration) ServiceManager.getService("configuration");
        if(null != configuration) {
            // The same trigger is attached to both the success and the failure of the sync, so a
            // failed sync still reads each key from the store.
            final TriggerListener trigger = new TriggerListener() {
                @Override
                public void onTrigger(Object object) {
                    for (int i = 0; i < storeKeys.length; i++) {
                        Promise logServiceBatch = configuration.getPreferenceStoreStringValue(LOGGING_SERVICE_STORE_NAME,
                                storeKeys[i]);
                        // Each listener fires only when its read succeeds. A failed read leaves
                        // that setting at its current value.
                        logServiceBatch.onSuccess(arrOfTriggerListeners[i]);
                    }
                }
            };
            Promise syncConfigurationStore = configuration.sync(LOGGING_SERVICE_STORE_NAME);
            syncConfigurationStore.onSuccess(trigger);
            syncConfigurationStore.onFail(trigger);
        }
        else {
            Log.d("mce", LogFormatter.format(
                    "[Logging] (fetchConfigurationValue) Error calling configuration service, default values apply"));
        }
    }

    /**
     * Formats the current instant in UTC to whole seconds with a literal Z suffix. Unlike
     * sendInfoLog, it uses the default locale and no milliseconds.
     */
    private String getDateTime() {
        DateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        TimeZone tz = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(tz);
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Resolves with a JSON array whose slot 0 is an empty placeholder, followed by identifier
     * labels picked from the host. Example: loggingIndexes [{"tag":"app","depth":[0,2]}] with
     * identifiers {"app":["a","b","c"]} gives ["","a","c"]. A missing configuration or host
     * service, or a failed promise, rejects with null.
     */
    private Promise getFilteredValues(final String storeKey,
                                                  final String prefrenceKey){
        final Promise pr = new Promise();
        final Configuration configuration = (Configuration) ServiceManager.getService("configuration");
        if(null != configuration){
            TriggerListener trigger = new TriggerListener() {
                @Override
                public void onTrigger(Object object) {
                    JSONObject preference = (JSONObject) object;
                    try {
                        // The preference value must be an array of objects, each holding a tag
                        // string and a depth array of integers.
                        final JSONArray loggingIndexes = preference.getJSONArray("value");
                        final Host host = (Host) ServiceManager.getService("host");
                        if(null != host) {
                            Promise getIdentifiers = host.getIdentifiers();
                            getIdentifiers.onSuccess(new TriggerListener(){
                                public void onTrigger(Object object){
                                    JSONObject identifiers = (JSONObject) object;
                                    JSONArray allIdentifiers =  new JSONArray();
                                    try {
                                        // Slot 0 is reserved; writeEvents overwrites it with each
                                        // event's severity.
                                        allIdentifiers.put("");
                                        for (int index = 0; index < loggingIndexes.length(); index++) {
                                            /* We go over the loggingIndexes configuration's JSON Array */
                                            JSONObject loggingIndex = loggingIndexes.getJSONObject(index);
                                            String tag = loggingIndex.getString("tag");
                                            JSONArray labels = loggingIndex.getJSONArray("depth");
                                            /* For each bucket we extract its appropriate JSON array from the identifiers */
                                            JSONArray identifiersArray = identifiers.getJSONArray(tag);
                                            for (int iInd = 0; iInd < labels.length(); iInd++) {
                                                /* We use the depth property (which is an array) to extract the corresponding labels from the identifiers array */
                                                allIdentifiers.put(identifiersArray.get(labels.getInt(iInd)));
                                            }
                                        }
                                    }
                                    catch (JSONException e) {
                                        Log.e("mce", LogFormatter.format("[Logging] (getFilteredValues) Exception: " + e));
                                        pr.reject(null);
                                    }
                                    pr.resolve(allIdentifiers);
                                }
                            });

                            getIdentifiers.onFail(new TriggerListener() {
                                @Override
                                public void onTrigger(Object object) {
                                    Log.e("mce", LogFormatter.format("[Logging] getFilteredValues: getIdentifiers promise called onFail"));
                                    pr.reject(null);

                                }
                            });
                        }
                        else {
                            pr.reject(null);
                            Log.e("mce", LogFormatter.format("[Logging] getFilteredValues: Host service in NULL"));
                        }
                    }
                    catch (Exception e) {
                        Log.d("mce", LogFormatter.format("[Logging] Exception: " + e));
                        pr.reject(null);
                    }
                }
            };
            Promise getValues = configuration.getPreferenceStoreValue(storeKey, prefrenceKey );
            getValues.onSuccess(trigger);
            getValues.onFail(new TriggerListener() {
                @Override
                public void onTrigger(Object object) {
                    Log.e("mce", LogFormatter.format("[Logging] getFilteredValues: getPreferenceStoreValue promise called onFail"));
                    pr.reject(null);
                }
            });
        }
        else {
            // log the missing configuration service and fail the promise
            LogFormatter.logErrorAndReject("[Logging] Error calling Preferences service, getFilteredValues: Configuration service in NULL",
                    new Object[0], "mce", pr, null);
        }
        return pr;
    }

    /**
     * Turns a stored event, as saved by writeEvents, into a LogEvent for the GraphQL client. It
     * needs event_source, event_severity, package_version with raw and normalized, event_id,
     * event_info, event_time, event_type and context; any missing key throws a JSONException and
     * the method returns null. The framework id is taken from this instance, not from the event's
     * framework_id field.
     */
    private LogEvent getLogEventObject(JSONObject event) {
        try {
            JSONArray eventSource = event.getJSONArray("event_source");
            String severity = event.getString("event_severity");
            // Mirrors writeEvents: the source list starts with the severity, for example "error",
            // followed by the identifier labels.
            eventSource.put(0, severity);

            List<String> eventSourceList = new ArrayList<String>();
            JSONObject packageVersion = event.getJSONObject("package_version");
            String packagePversionRaw = packageVersion.getString("raw");
            String packageVersionNormalized = packageVersion.getString("normalized");
            Checks.notNull("raw == null", packagePversionRaw);
            Checks.notNull("normalized == null", packageVersionNormalized);
            PackageVersion pversion = new PackageVersion(packagePversionRaw, packageVersionNormalized);

            for (int i = 0; i < eventSource.length(); i++) {
                eventSourceList.add(eventSource.getString(i));
            }
            String eventId = event.getString("event_id");
            JSONObject eventInfoRow = event.getJSONObject("event_info");
            Map<String, String> eventInfo = LogFormatter.toMap(eventInfoRow);
            String eventTime = event.getString("event_time");
            String eventSeverity = event.getString("event_severity");

            /* Match the severity name against the known severity values; an unknown name maps to 6 */
            int eventAnalyticsSeverity = 6;
            for (int iSeverity : LogFormatter.valuesOneTo(6)) {
                if (LogFormatter.severityName(iSeverity).equals(eventSeverity)) {
                    eventAnalyticsSeverity = iSeverity;
                    break;
                }
            }

            String eventType = event.getString("event_type");
            Map<String, String> context = LogFormatter.toMap(event.getJSONObject("context"));
            OptionalInput opContext = new OptionalInput(true, context);
            String framework_id = mFrameworkID;
            OptionalInput opPversion = new OptionalInput(true, pversion);
            Checks.notNull("event_time == null", eventTime);
            Checks.notNull("event_id == null", eventId);
            Checks.notNull("event_type == null", eventType);
            Checks.notNull("framework_id == null", framework_id);
            return new LogEvent(eventTime, eventId, eventType, framework_id,
                    eventInfo, eventAnalyticsSeverity, eventSourceList,
                    opContext, opPversion);
        }
        catch (JSONException jsonException) {
            jsonException.getMessage();
            Log.e("mce", LogFormatter.format("Logging: writeEvents: ", jsonException));
            return null;
        }
    }

    /**
     *
     * Cancel timers and release their resources */
    public void cancelTimers() {

        // Timer.cancel stops future runs but does not interrupt a pass already in progress.
        // Nulling both fields makes isTimersAlive report false.
        Log.d("mce", LogFormatter.format("[Logging] (cancelTimers) Cleaning Timer resources"));
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     *
     * Start logging timer */
    public void initTimers(){
        // The task runs on Timer's own thread, so sendEvents can run both here and on
        // sendEventsThread; the synchronized block in sendEvents makes them take turns. With the
        // default 5000, a pass starts immediately and then every 5 seconds.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                try {
                    synchronized (this) {
                        triggerSendEvents(Logging.this);
                    }
                } catch (Exception e) {
                    Log.d("mce", LogFormatter.format("[Logging] (initTimers) Exception: " + e));
                }
            }
        };
        mTimer.scheduleAtFixedRate(mTimerTask, 0, mTimerInterval);
    }

    /**
     * @return promise
     *
     * Initialize log ingestion service dependencies */
    @Override
    public Promise internalServiceInitialize() {
        // writeEvents posts to mHtHandler, which is assigned here.
        initHandleThread();
        Promise fetchFrameworkInfo = null;
        try {

            initializeDatabase();
            Host hostService = ((Host) ServiceManager.getService("host"));

            if (null != hostService) {
                fetchFrameworkInfo = hostService.getFrameworkInfo();
                fetchFrameworkInfo.onSuccess(new TriggerListener() {
                    @Override
                    public void onTrigger(Object object) {
                        JSONObject json = (JSONObject) object;

                        mFrameworkID = json.optString("frameworkId", "");

                        try {
                            // The key depends on mFrameworkID, so the id must be assigned first.
                            // If derivation fails, mCrypto stays null and saveLog returns false.
                            mDatabaseSpecialChars = Crypto.deriveKey(getFrameworkId(Logging.this));
                            mCrypto = new Crypto(mDatabaseSpecialChars);
                        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException
                                | NoSuchPaddingException | InvalidKeyException e) {
                            Log.e("mce", LogFormatter.format("[Logging] (internalServiceInitialize) failed to initialize Crypto: " + e));
                        }

                        // The order must match the three listeners passed below, since
                        // fetchConfigurationValues pairs them by position.
                        String[] keysArray = new String[] {"serviceURL", "flushInterval", "batchSize"};

                        TriggerListener LogServiceTriggerListener = new TriggerListener() {
                            public void onTrigger(Object object) {
                                JSONObject serviceResponse = (JSONObject) object;
                                try {
                                    // A missing value or one that is not a String throws inside
                                    // this try. The catch only logs, so the client type is not set
                                    // by this call.
                                    setWriteEventsService(Logging.this, (String) getResponseValue(serviceResponse));
                                    if(getWriteEventsService(Logging.this).contains("graphql")) {
                                        setClientType(Logging.this, LoggingClientType.GraphQL);
                                    }
                                    else {
                                        setClientType(Logging.this, LoggingClientType.Restful);
                                    }
                                }
                                catch (Exception e) {
                                    Log.d("mce", LogFormatter.format("[Logging] (internalServiceInitialize) Failed to get serviceURL, Exception: " + e));
                                }
                            }
                        };

                        TriggerListener LogServiceFlushIntervalTriggerListener = new TriggerListener() {
                            public void onTrigger(Object object) {
                                JSONObject serviceResponse = (JSONObject) object;
                                String timeInterval;
                                try {
                                    timeInterval = (String) getResponseValue(serviceResponse);
                                    // flushInterval arrives as a string, so "10000" gives a 10000
                                    // ms period. A null or non-numeric value makes parseInt throw,
                                    // and the catch restores 5000.
                                    setTimerInterval(Logging.this, Integer.parseInt(timeInterval));
                                }
                                catch (Exception e) {
                                    setTimerInterval(Logging.this, 5000);
                                    Log.d("mce", LogFormatter.format("[Logging] (internalServiceInitialize) Failed to get flushInterval, Exception: " + e));
                                }
                            }
                        };

                        TriggerListener LogServiceBatchTriggerListener = new TriggerListener() {
                            public void onTrigger(Object object) {
                                JSONObject serviceResponse = (JSONObject) object;
                                String batchSize;
                                try {
                                    batchSize = (String) getResponseValue(serviceResponse);
                                    // Same handling as flushInterval: "20" gives batches of 20,
                                    // and anything unparsable resets to 50.
                                    setBatchSize(Logging.this, Integer.parseInt(batchSize));
                                }
                                catch (Exception e) {
                                    setBatchSize(Logging.this, 50);
                                    Log.d("mce", LogFormatter.format("[Logging] (internalServiceInitialize) Failed to get batchSize, Exception: " + e));
                                }
                            }
                        };
                        fetchConfigurationValues(keysArray, LogServiceTriggerListener, LogServiceFlushIntervalTriggerListener, LogServiceBatchTriggerListener);

                        // initTimers reads mTimerInterval here. A flushInterval delivered
                        // afterwards does not reschedule the running timer.
                        initTimers();
                    }
                });
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[Logging] (internalServiceInitialize) Exception: " + e));
        }

        return Promise.concat(fetchFrameworkInfo);
    }

    /**
     * @return check if timers are running */
    public boolean isTimersAlive() {

        return (null != mTimer && null != mTimerTask);
    }

    /**
     * @param serviceResponse configuration store response
     * @return first value of the response, or null when it can't be read
     */
    private static Object getResponseValue(JSONObject serviceResponse) {
        new JSONObject();
        new JSONArray();
        try {
            // Expects {"values":[{"value":...}]}; for example, {"values":[{"value":"50"}]} gives
            // "50". Any other shape returns null, and the callers' parsing then falls back to
            // defaults.
            return serviceResponse.getJSONArray("values").getJSONObject(0).get("value");
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[ServiceResponse] Exception (getResponseValue): "
                    .concat(e.getClass().getSimpleName())));
            return null;
        }
    }

    /**
     * Strips, in place and recursively, object keys whose value is JSON null or whose string form
     * equals "null" ignoring case, so the string "NULL" is dropped too. Array elements are only
     * descended into, never removed, and empty strings, objects and arrays are kept. Example:
     * {"a":null,"b":{"c":"null","d":1}} becomes {"b":{"d":1}}.
     */
    private void removeEmptyAndNullFields(Object logObject) {
        if (null == logObject) {
            return;
        }

        if (logObject instanceof JSONArray) {
            JSONArray objectArray = (JSONArray)logObject;

            try {
                for(int i=0; i<objectArray.length(); i++){
                    Object currentValue = objectArray.get(i);
                    removeEmptyAndNullFields(currentValue);
                }
            }catch (Exception e){
                Log.d("mce", LogFormatter.format("[Logging] (removeEmptyAndNullFields) failed to get value from JSON array Exception: " + e));
            }
        }
        else if (logObject instanceof JSONObject) {
            JSONObject log = (JSONObject)logObject;
            // The key names are captured up front, so removing a key does not disturb the loop.
            JSONArray keys = log.names();
            if (null == keys){
                return;
            }
            for (int i = 0; i < keys.length(); i++) {
                try {
                    String key = keys.getString(i);
                    if (log.isNull(key) || log.get(key).toString().equalsIgnoreCase("null")) {
                        log.remove(key);
                    }
                    else {
                        Object currentValue = log.get(key);
                        removeEmptyAndNullFields(currentValue);
                    }
                }
                catch (Exception e) {
                    Log.d("mce", LogFormatter.format("[Logging] (removeEmptyAndNullFields) failed to get value from JSON object Exception: " + e));
                }
            }
        }
    }

    /**
     * @param rowID id of the row to remove
     *
     * Remove specific row from DB */
    private void removeLog(int rowID) {

        // Opens and closes its own connection for each row. sendEvents calls it from inside its
        // cursor loop for rows it cannot use.
        SQLiteDatabase db = null;
        try {
            db = mLoggingDBHelper.getWritableDatabase();
            db.delete("logs", "_id" + "=?", new String[]{String.valueOf(rowID)});
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[Logging] (removeLog) failed to delete log: " + e));
        } finally {
            if (null != db) {
                db.close();
                db = null;
            }
        }
    }

    /**
     * @param logObject as JSONObject
     * @return True if successful, otherwise return False
     *
     * Add a new log entry to DB */
    private synchronized boolean saveLog(JSONObject logObject) {

        // The method shares the instance monitor with sendEvents, so an insert waits while a pass,
        // including its upload wait of up to TIME_OUT, is running.
        boolean result = false;
        SQLiteDatabase db = null;

        try {
            db = mLoggingDBHelper.getWritableDatabase();
            if (null != db) {
                ContentValues cv = new ContentValues();

                // The caller's JSONObject is modified in place before it is serialized.
                removeEmptyAndNullFields(logObject);
                // If mCrypto is still null this throws, and the catch leaves result false, so the
                // event is not stored.
                cv.put("data", mCrypto.encrypt(logObject.toString()));
                long ret = db.insert("logs", null, cv);
                // SQLiteDatabase.insert returns -1 when the row could not be inserted.
                result = (ret != -1);
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[Logging] (saveLog) Exception: " + e));
        } finally {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        return result;
    }

    /**
     * Send queued logs */
    private void sendEvents() {

        // With no upload URL, rows stay in the table for a later pass.
        if (mWriteEventsService.isEmpty()){
            return;
        }
        if (!Connectivity.isInternetAvailable(mContext)) {
            Log.d("mce", LogFormatter.format("[Logging] (sendEvents) there is no internet connection - Skipping"));
            return;
        }
        // Held for the whole pass, from the read through the upload wait, so passes from the timer
        // and handler threads run one at a time.
        synchronized (this) {
            List<LoggingQueueItem> handleQueue = Collections.synchronizedList(new ArrayList<LoggingQueueItem>());

            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                if (null == mLoggingDBHelper) {
                    return;
                }
                db = mLoggingDBHelper.getReadableDatabase();
                if (DatabaseUtils.queryNumEntries(db, "logs") != 0) {       // if DB has logs

                    // Every row is read, but each uploader sends at most mBatchSize items. With
                    // 120 rows and a batch of 50, the first 50 read are sent and the other 70 wait
                    // for later passes.
                    cursor = db.query("logs", null, null, null, null, null, null);
                    int dataIndex = cursor.getColumnIndex("data");
                    int idIndex = cursor.getColumnIndex("_id");
                    String log;

                    /* iterate over all the logs in the DB */
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {

                            int rowId = cursor.getInt(idIndex);
                            byte[] byteData = cursor.getBlob(dataIndex);

                            // A row with no data can never be sent, so it is deleted.
                            if (null == byteData) {
                                removeLog(rowId);
                                cursor.moveToNext();
                                continue;
                            }

                            log = new String(byteData);
                            // A row holding an empty string is skipped and stays in the table.
                            if (!log.isEmpty()) {
                                try {
                                    // Rows that fail to decrypt are deleted in the catch rather
                                    // than retried.
                                    String decryptedMessage = mCrypto.decrypt(log);
                                    handleQueue.add(new LoggingQueueItem(rowId, decryptedMessage));
                                } catch (Exception e) {
                                    Log.d("mce", LogFormatter.format("[Logging] (sendEvents) Exception: " + e));
                                    removeLog(rowId);
                                }
                            }
                            cursor.moveToNext();
                        }
                    }

                    // Closed before the upload; the success listener opens its own writable
                    // connection.
                    db.close();

                    if (!handleQueue.isEmpty()){

                        Promise pr = null;
                        if(LoggingClientType.GraphQL == mClientType) {
                            pr = sendEventsGraphQL(handleQueue);
                        }
                        else {
                            pr = sendEventsLegacy(handleQueue);
                        }

                        final CountDownLatch latch = new CountDownLatch(1);
                        pr.onSuccess(new TriggerListener() {
                            @Override
                            public void onTrigger(Object object) {

                                // The list holds only the items the uploader marked handled. Their
                                // rows are deleted, and every other row stays for a later pass.
                                List<LoggingQueueItem> handledSuccessfully = (List<LoggingQueueItem>)object;
                                if (handledSuccessfully != null) {
                                    SQLiteDatabase db = null;
                                    try {
                                        db = getLoggingDBHelper(Logging.this).getWritableDatabase();
                                        for (int i = 0; i < handledSuccessfully.size(); i++) {

                                            db.delete("logs", "_id" + "=?", new String[]{String.valueOf(handledSuccessfully.get(i).rowID)});
                                        }
                                    } catch (Exception e) {
                                        Log.e("mce", LogFormatter.format("[Logging] (sendEvents) failed to remove logs from DB " + e));
                                    } finally {
                                        if (null != db) {
                                            db.close();
                                            db = null;
                                        }
                                    }
                                }
                                latch.countDown();
                            }
                        });
                        pr.onFail(new TriggerListener() {
                            @Override
                            public void onTrigger(Object object) {
                                Log.e("mce", LogFormatter.format("[Logging] (sendEvents) sendResults promise called onFail: ", object));
                                latch.countDown();
                            }
                        });
                        // Blocks the timer or handler thread while holding this instance's lock
                        // until the upload promise settles, for at most TIME_OUT. This stops a
                        // second pass from reading rows that the first pass has not yet deleted;
                        // an upload that never answers keeps its rows for a later pass.
                        latch.await(TIME_OUT, TimeUnit.MILLISECONDS);
                    }

                } else {
                    // An empty table sends code 1, which clears queued code 0 passes on the
                    // handler thread.
                    mHtHandler.sendEmptyMessage(1);
                    return;

                }
            } catch (Exception e) {
                Log.d("mce", LogFormatter.format("[Logging] (sendEvents) Exception2: " + e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
    }

    /**
     * Gets an auth token, converts at most mBatchSize queue items into LogEvents and sends them in
     * one writeEvents call. It resolves with the handled items, or with an empty list when the
     * call fails or returns no data, so those rows stay stored; it rejects with null when the auth
     * service, the token or the conversion fails. With an empty queue the promise never settles,
     * and sendEvents calls it only with a non-empty one.
     */
    private Promise sendEventsGraphQL(final List<LoggingQueueItem> handleQueue) {
        final Promise pr = new Promise();
        final List<LoggingQueueItem> finalResults = new ArrayList<LoggingQueueItem>();
        if (!handleQueue.isEmpty()) {
            Auth authService = (Auth) ServiceManager.getService("auth");
            if (null != authService) {
                Promise getAuthToken = authService.getAuthToken();
                getAuthToken.onSuccess(new TriggerListener() {
                    @Override
                    public void onTrigger(Object object) {
                        JSONObject authObject = (JSONObject) object;
                        try {
                            String authToken = authObject.getString("token");
                            // The client is built for each pass from the current service URL and a
                            // freshly fetched token.
                            LoggingApiClient api = new LoggingApiClient(getWriteEventsService(Logging.this), authToken);
                            final LoggingApiService writeEventsApiService = api.service;
                            List<LogEvent> mLogEventsList = new ArrayList<LogEvent>();
                            //build the object list
                            for (int index = 0; index < handleQueue.size() && index < getBatchSize(Logging.this); index++) {
                                final JSONObject jsonObject = new JSONObject(handleQueue.get(index).log);
                                // Each item's log is the JSON that saveLog stored and sendEvents
                                // decrypted.
                                LogEvent eventObject = parseLogEventObject(Logging.this, jsonObject);
                                mLogEventsList.add(eventObject);
                            }

                            LogEventList eventsList = new LogEventList(mLogEventsList);
                            writeEventsApiService.writeEvents(new WriteEventsRequest(eventsList)).enqueue(new ApiCallback() {
                                @Override
                                public void onFailure(ApiException error) {
                                    Log.e("mce", LogFormatter.format("[Logging] (sendEventsGraphQL) api response failure: " + error));
                                    // Resolving with the still-empty list means sendEvents deletes
                                    // nothing and stops waiting at once.
                                    pr.resolve(finalResults);
                                }

                                @Override
                                public void onResponse(ApiResponse res) {
                                    WriteEventsData eventsData = (WriteEventsData) res.data;
                                    if (null == eventsData) {
                                        Log.d("mce", LogFormatter.format("[Logging] (sendEventsGraphQL) eventsData is null, ignoring.."));
                                        pr.resolve(finalResults);
                                        return;
                                    }
                                    // Results are matched to queue items by position: result i
                                    // refers to handleQueue item i. Example: status 1, then
                                    // another status with retry set, then another without retry,
                                    // marks items 0 and 2 handled; their rows are deleted and item
                                    // 1 is sent again later.
                                    for (int i = 0; i < eventsData.results.size(); i++) {
                                        EventResult debugEventData = eventsData.results.get(i);
                                        int statusCode = debugEventData.status;
                                        if (1 == statusCode)
                                        {
                                            Log.d("mce", LogFormatter.format("[Logging] (sendEventsGraphQL) logging api responded - OK"));
                                            handleQueue.get(i).handled = true;
                                        }
                                        else {
                                            Log.e("mce", LogFormatter.format("[Logging] (sendEventsGraphQL) logging api responded with some kind of server error: "
                                                    + LogFormatter.statusText(statusCode)));
                                            if (debugEventData.retry) {
                                                Log.e("mce", LogFormatter.format("[Logging] (sendEventsGraphQL) request should be retried (ordered by server's response)"));
                                            }
                                            else {
                                                handleQueue.get(i).handled = true;
                                            }
                                        }
                                    }
                                    // Collects the handled items from the same first mBatchSize
                                    // positions that were sent.
                                    for (int i = 0; i < handleQueue.size() && i < getBatchSize(Logging.this); i++){
                                        LoggingQueueItem logItem = handleQueue.get(i);
                                        if (logItem.handled) {
                                            finalResults.add(logItem);
                                        }
                                    }
                                    pr.resolve(finalResults);
                                }
                            });


                        }
                        catch (Exception e) {
                            Log.d("mce", LogFormatter.format("[Logging] (sendEventsGraphQL) Exception: " + e));
                            pr.reject(null);
                        }
                    }
                });
                getAuthToken.onFail(new TriggerListener() {
                    @Override
                    public void onTrigger(Object object) {
                        Log.e("mce", LogFormatter.format("[Logging] (sendEventsGraphQL) getAuthToken promise called onFail: ", object));
                        pr.reject(null);
                    }
                });
            }
            else {
                pr.reject(null);
            }
        }
        return pr;
    }

    /**
     * Sends each of the first mBatchSize items in its own synchronous HTTP POST and returns a
     * promise that is already resolved. An item counts as handled whenever httpPostAndGetResponse
     * returns, whatever its result field says, so its row is deleted. An exception leaves the item
     * unhandled, and its row stays.
     */
    private Promise sendEventsLegacy(List<LoggingQueueItem> handleQueue) {

        Promise pr = new Promise();
        List<LoggingQueueItem> finalResults = Collections.synchronizedList(new ArrayList<LoggingQueueItem>());
        Map<String, String> headersMap = Collections.synchronizedMap(new HashMap<String, String>());
        headersMap.put("Content-Type", "application/json");

        for (int i = 0; i < handleQueue.size() && i < mBatchSize; i++) {

            try {
                LoggingQueueItem logItem = handleQueue.get(i);
                String log = logItem.log;
                JSONObject event = new JSONObject();
                try {
                    // Each request body wraps the stored event as {"event": {...}}.
                    event.put("event", new JSONObject(log));
                }catch(JSONException e){
                    // A row that is not valid JSON is deleted and dropped from the queue. i is
                    // stepped back so the item that shifts into this slot is not skipped, and the
                    // window still covers up to mBatchSize of the remaining items.
                    removeLog(logItem.rowID);
                    handleQueue.remove(i--);
                    continue;
                }
                removeEmptyAndNullFields(event);
                log=event.toString();

                JSONObject response = HttpUtils.httpPostAndGetResponse(mWriteEventsService, mDefaultHttpConnectionTimeout, HttpUtils.HttpRequestMethods.POST, headersMap, log);

                logItem.handled = true;
                finalResults.add(logItem);
                if (response.getString("result").equalsIgnoreCase("success")) {
                    Log.d("mce", LogFormatter.format("[Logging] (sendEventsLegacy) Call ended successfully on log #" + logItem.rowID));
                } else {
                    Log.w("mce", LogFormatter.format("[Logging] (sendEventsLegacy) Call failed on log #" + logItem.rowID));
                }
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[Logging] (sendEventsLegacy) failed to send log: " + e));
            }
        }
        pr.resolve(finalResults);
        return pr;
    }

    /*
     * Getters & Setters
     */
    public static void setFrameworkId(Logging loggingClass, String message) {
        // These static accessors take the instance explicitly; the anonymous listeners above use
        // them to read and write fields of the enclosing Logging.
        loggingClass.mFrameworkID = message;
    }
    public static void setCrypto(Logging loggingClass, Crypto message) {
        loggingClass.mCrypto = message;
    }
    public static void setTimerInterval(Logging loggingClass, long message) {
        loggingClass.mTimerInterval = message;
    }
    public static void setBatchSize(Logging loggingClass, long message) {
        loggingClass.mBatchSize = message;
    }
    public static void setDatabaseSpecialChars(Logging loggingClass, byte[] message) {
        loggingClass.mDatabaseSpecialChars = message;
    }
    public static String getFrameworkId(Logging loggingClass) {
        return loggingClass.mFrameworkID;
    }
    public static long getBatchSize(Logging loggingClass) {
        return loggingClass.mBatchSize;
    }
    public static byte[] getDatabaseSpecialChars(Logging loggingClass) {
        return loggingClass.mDatabaseSpecialChars;
    }
    public static String getWriteEventsService(Logging loggingClass) {
        return loggingClass.mWriteEventsService;
    }
    public static void setWriteEventsService(Logging loggingClass, String message) {
        loggingClass.mWriteEventsService = message;
    }
    public static void setClientType(Logging loggingClass, LoggingClientType message) {
        loggingClass.mClientType = message;
    }
    /**
     * Returns null when the event lacks a required key.
     */
    public static LogEvent parseLogEventObject(Logging loggingClass, JSONObject loggingEvent) {
        return loggingClass.getLogEventObject(loggingEvent);
    }
    /**
     * Goes through the synchronized saveLog, so it may wait for a running send pass.
     */
    public static boolean trySaveLog(Logging loggingClass, JSONObject loggingEvent) {
        return loggingClass.saveLog(loggingEvent);
    }
    public static void fetchConfigurationValuesWith(Logging loggingClass, String[] storeKeys,
                                            TriggerListener[] arrOfTriggerListeners) {
        loggingClass.fetchConfigurationValues(storeKeys, arrOfTriggerListeners);
    }
    public static Handler getHtHandler(Logging loggingClass) {
        return loggingClass.mHtHandler;
    }
    public static LoggingDBHelper getLoggingDBHelper( Logging loggingClass) {
        return loggingClass.mLoggingDBHelper;
    }
    /**
     * Runs a full pass on the calling thread, which can block for up to TIME_OUT while an upload
     * settles.
     */
    public static void triggerSendEvents(Logging loggingClass) {
        loggingClass.sendEvents();
    }

    /**
     * @param jsonObjEvents events to store
     * @return promise
     *
     * Add new log entries to DB */
    public Promise writeEvents(final JSONArray jsonObjEvents){
        // The lock covers only setting up the promises. The listener below may run after this
        // block exits, and each save then takes saveLog's lock.
        synchronized (this) {
            final Promise promise = new Promise();

            // Same store as LOGGING_SERVICE_STORE_NAME; loggingIndexes holds the tag and depth
            // rules read by getFilteredValues.
            String store = "services_logging";
            String key = "loggingIndexes";
            Promise getValues = getFilteredValues(store, key);

            TriggerListener getValuesTriggerListener = new TriggerListener() {
                @Override
                public void onTrigger(Object trigger) {
                    boolean res= false;
                    ResponseBuilder responseBuilder = new ResponseBuilder(14);
                    // If the result is not an array, nothing is saved and the response carries
                    // false.
                    if (trigger instanceof JSONArray) {
                        JSONArray jsonVal = (JSONArray)trigger;
                        if(null != jsonObjEvents) {
                            for (int i = 0; i < jsonObjEvents.length(); i++) {
                                try {
                                    JSONObject log = jsonObjEvents.getJSONObject(i);
                                    String severity = log.getString("event_severity");
                                    // The same array's slot 0 is overwritten for each event, yet
                                    // each stored row keeps its own severity, because saveLog
                                    // serializes the event before the next overwrite. Example:
                                    // ["","a","c"] becomes ["warning","a","c"] for a warning
                                    // event.
                                    jsonVal.put(0, severity);
                                    log.put("event_source", jsonVal);
                                    log.put("framework_id", getFrameworkId(Logging.this));

                                    // res is overwritten on each event, so the response reflects
                                    // the last event that reached saveLog. It stays false for a
                                    // null or empty array, or when every event lacks
                                    // event_severity.
                                    res = trySaveLog(Logging.this, log);
                                }
                                catch (JSONException jsonException) {
                                    Log.e("mce", LogFormatter.format("[Logging] (writeEvents) Exception: " + jsonException));
                                }
                            }

                            // Wakes the handler thread to upload soon, without waiting for the
                            // next timer tick.
                            getHtHandler(Logging.this).sendEmptyMessage(0);
                        }
                    }
                    JSONObject response = responseBuilder.build(0, res);
                    promise.resolve(response);
                }
            };
            TriggerListener triggerListenerGetValuesFail = new TriggerListener() {
                @Override
                public void onTrigger(Object object) {
                    Log.e("mce", LogFormatter.format("[Logging] (writeEvents) getFilteredValues promise called onFail: ", object));
                    // The failure object from getFilteredValues, null in the shown paths, is
                    // passed through unchanged.
                    promise.reject(object);
                }
            };
            getValues.onSuccess(getValuesTriggerListener);
            getValues.onFail(triggerListenerGetValuesFail);
            return promise;
        }
    }

    /**
     * @param context context used to read the package version
     * @param eventType type of the event
     * @param logInfo as JSONObject
     * @return promise of the write result
     *
     * Send an info log entry by using direct logging API*/
    public Promise sendInfoLog(Context context, String eventType, JSONObject logInfo) throws Exception {
        // Builds one event holding the fields that getLogEventObject later requires, except
        // event_source, which writeEvents adds.
        JSONObject newEvent = null;
        try {
            newEvent = new JSONObject();
            newEvent.put("event_type", eventType);
            if (logInfo == null) {
                logInfo = new JSONObject();
            }
            JSONObject eventInfo = new JSONObject();
            // event_info nests logInfo under the event type: type "launch" with {"k":"v"} gives
            // {"launch":{"k":"v"}}, and a null logInfo becomes {}.
            eventInfo.put(eventType, logInfo);
            newEvent.put("event_info", eventInfo);
            newEvent.put("event_severity", "info");
            // getLogEventObject later reads raw and normalized strings from this object, and the
            // GraphQL path cannot convert the event without them.
            newEvent.put("package_version", LoggingUtils.getPackageVersion(context));

            UUID uuid = UUID.randomUUID();
            newEvent.put("event_id", uuid.toString());
            JSONObject context_obj = new JSONObject("{}");
            newEvent.put("context", context_obj);
            // Create a date object with the current time
            Date now = new Date(System.currentTimeMillis());
            // Set the date format
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            // Locale.US keeps the digits ASCII whatever the device locale; milliseconds give finer
            // ordering than getDateTime.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String strNowDate = dateFormat.format(now);
            newEvent.put("event_time", strNowDate);

            JSONArray newEventJsonArray = new JSONArray();

            newEventJsonArray.put(newEvent);

            String newEventJsonArrayString = newEventJsonArray.toString();
            return writeEvents(newEventJsonArray);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[Logging] (sendInfoLog) failed with exception " + e));
            // Any failure, including a JSONException, is rethrown as a generic Exception; the
            // cause appears only in the log.
            throw new Exception("Failed to log event");
        }
    }

    /**
     * One decrypted row within a pass: rowID ties it back to the logs table for deletion, log
     * holds the event JSON, and an uploader sets handled when the row may be deleted.
     */
    public class LoggingQueueItem {
        public LoggingQueueItem(int rowID, String log) {
            this.rowID = rowID;
            this.log = log;
            this.handled = false;
        }

        public boolean handled;
        public int rowID;
        public String log;
    }
}
