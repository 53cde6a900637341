/*
 * Runs background work for triggers and bound clients. onCreate loads string policy on a side
 * thread and builds a background HandlerThread and an Executor. onStartCommand turns an intent's
 * trigger source into a Message (what = source, arg1 = startId, data = params bundle) for
 * ServiceHandler. ServiceHandler builds a SandyRequest per trigger, runs it through the executor
 * and stops that start id. The notifier set through the binder is cleared on unbind and read by
 * the GCM branch; callStateListener is swapped per call trigger and unregistered in onDestroy.
 */
package com.lannotia.smartcare.sandra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.IConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ServiceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.strings.StringsManager;
import com.lannotia.sandy.core.JsonSerializer;
import com.lannotia.sandy.sandbag.SandyNotification;
import com.lannotia.sandy.sandbag.enrollment.MessageType;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sanskripts.sandy.enrollment.MessageEnrollment;
import com.lannotia.sanskripts.sandy.events.BootEvent;
import com.lannotia.sanskripts.sandy.events.InteractiveAutoUpdate;
import com.lannotia.sanskripts.sandy.events.UiConnectEvent;
import com.lannotia.smartcare.R;
import com.lannotia.smartcare.Sandy;
import com.lannotia.smartcare.events.TriggerReceiver;

import java.io.File;
import java.io.IOException;

public class SandraService extends Service {

    /**
     * One binder instance per service, so every onBind call hands out the same object.
     */
    private Sandra sandra = new Sandra();
	private Executor executor;
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	private Notifier notifier;
    private CallStateListener callStateListener;
    /**
     * Indexed by TelephonyManager.getCallState(), whose IDLE, RINGING and OFFHOOK values are 0, 1
     * and 2, matching this order.
     */
    private String[] states={"CALL_STATE_IDLE","CALL_STATE_RINGING","CALL_STATE_OFFHOOK"};

    /**
     * Compared case-insensitively with the deployment_flavor_type string resource to choose the
     * boot behaviour.
     */
    private static final String FLAVOR_TYPE_LANNOTIA = "lannotia";
    private static final String FLAVOR_TYPE_VALET = "valet";
    private static final String FLAVOR_TYPE_VODAFONE = "vodafone";
    private static final String FLAVOR_TYPE_ATTDH = "attdh";
	private static final String FLAVOR_TYPE_ZEBRA = "zebra";
    

	@Override
	public void onCreate() {
		super.onCreate();

        // Reads assets and files off the main thread that onCreate runs on; strings may not be
        // loaded yet when the first trigger arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
				updateEnrollmentProfile();
            }
        }).start();

		// All triggers are handled one at a time in arrival order on this thread, so a boot
		// trigger waiting for network delays every trigger queued after it.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
				thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		// Created here, before any onBind or onStartCommand call, so the binder and handler can
		// always reach it.
		executor = Executor.get(getApplicationContext(), new Handler(getMainLooper()));

	}

	/**
	 * No home enrollment means the bundled policy.xml asset; otherwise strings come from the files
	 * dir plus the enrollment's own subfolder, falling back to policy.xml when loadStrings returns
	 * false. IO or SQLite errors are only logged, leaving strings as they were.
	 */
	private void updateEnrollmentProfile() {
		try {
			Context context = getApplicationContext();
			EnrollmentData enrolledData = EnrollmentData.getHomeEnrollment(context);
			if (EnrollmentData.getHomeEnrollment(context) == null) {
				StringsManager.loadDefault(context.getAssets().open("policy.xml"));
			} else {
				String path = context.getFilesDir().getAbsolutePath() + File.separator + enrolledData.getFilesDir();
				if (!StringsManager.loadStrings(path)) {
					StringsManager.loadDefault(context.getAssets().open("policy.xml"));
				}
			}
		} catch (IOException | SQLiteException e) {
			ApLog.printStackTrace(e);
		}
	}

	@Nullable @Override public IBinder onBind(Intent intent) {
		return sandra;
	}

	/**
	 * Intents without the trigger source extra, or with source -1, just stop their own start id
	 * and return the superclass's default value.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
        int ret;
        if (!intent.hasExtra("lannotia.sandy.trigger.source")) {
			stopSelf(startId);
            ret = super.onStartCommand(intent, flags, startId);
        } else {

            // Obtained from this handler so sendMessage delivers it to ServiceHandler on the
            // background thread.
            Message msg = mServiceHandler.obtainMessage();
            msg.what = intent.getIntExtra("lannotia.sandy.trigger.source", -1);
            msg.arg1 = startId;

            if(msg.what == -1) {
                stopSelf(startId);
                ret = super.onStartCommand(intent, flags, startId);
            } else {
                if(intent.hasExtra("lannotia.sandy.trigger.params")) {
                    Bundle bundle = intent.getBundleExtra("lannotia.sandy.trigger.params");
                    // For source 6 the old listener is unregistered first, so at most one listens
                    // at a time; the bundle is not attached, and the start id stays open until the
                    // listener sees the call end.
                    if(msg.what == 6) {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (callStateListener != null) {
                            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                        callStateListener = new CallStateListener(startId, bundle.getString("com.lannotia.trigger.snapshot.number"));
                        msg.obj = callStateListener;
                        telephonyManager.listen((PhoneStateListener) msg.obj, PhoneStateListener.LISTEN_CALL_STATE);
                    } else {
                        msg.setData(bundle);
                    }
                }
                mServiceHandler.sendMessage(msg);
                // Source 1 gets START_REDELIVER_INTENT so the intent is delivered again if the
                // process dies before the start id is stopped; all other sources are not
                // restarted.
                ret = (msg.what == 1) ? START_REDELIVER_INTENT : START_NOT_STICKY;
            }
        }
		return ret;
	}

	/**
	 * Looper.quit drops messages still queued, so triggers not yet handled are lost when the
	 * service is destroyed.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		if (callStateListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
		}
		mServiceLooper.quit();
		executor.dispose();
	}

	/**
	 * Clearing the notifier stops the GCM branch from pushing JSON to a client that has gone.
	 */
	@Override public boolean onUnbind(Intent intent) {
		notifier = null;
		return super.onUnbind(intent);
	}

	/**
	 * Called on the handler thread with the serialized notification built for a support push.
	 */
	public interface Notifier {
		void onNotificationReceived(String json);
	}

    /**
     * Ignores the state argument and reads the current call state itself. Once the stored number
     * matches the incoming one (ignoring case) and the phone is idle, it unregisters and stops the
     * start id it was made for.
     */
    private class CallStateListener extends PhoneStateListener {
        private int startId = 0;
        private String phoneNumber = null; 

        public CallStateListener(int startId, String phoneNumber) {
            this.startId = startId;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            TelephonyManager telMngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                int callState = telMngr.getCallState();
            ApLog.d("SandraService CallStateListener CallState",states[callState] );
            ApLog.d("SandraService CallStateListener incomingNumber",incomingNumber );
            ApLog.d("SandraService CallStateListener callingNumber",phoneNumber );

            if (phoneNumber.equalsIgnoreCase(incomingNumber)) {
                if(callState == TelephonyManager.CALL_STATE_IDLE) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    SandraService.this.stopSelf(startId);
                }
            }
        }
    }

	/**
	 * Binder for same-process clients: both execute overloads forward straight to the executor,
	 * one reporting through a callback, one filling a StringBuilder.
	 */
	public class Sandra extends Binder {
		public void execute(String sandyReqJson, @NonNull com.lannotia.smartcare.sandra.Executor.Callback callback) {
			executor.execute(sandyReqJson, callback);
		}

		public void execute(String sandyReqJson, @NonNull StringBuilder output) {
			executor.execute(sandyReqJson, output);
		}

		public void setNotifier(Notifier notifier) {
			SandraService.this.notifier = notifier;
		}
	}

    /**
     * Defers stopSelf for a trigger until its script output arrives; stopSelf(startId) stops the
     * service only if no newer start id has come in.
     */
    private class TriggerScriptCallback implements Executor.Callback {
        private int startId;
        TriggerScriptCallback(int startId) {
            this.startId = startId;
        }
        public void onOutputAvailable(String output) {
            SandraService.this.stopSelf(startId);
        }
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {

            // Message.getData creates an empty bundle when none was set, so data is never null
            // here.
            Bundle data = msg.getData();

            switch (msg.what) {

                // Reaches the connectivity service through ServiceManager and IConnectivityManager
                // rather than ConnectivityManager.
                case Sandy.BOOT_TRIGGER:
                    IBinder b = ServiceManager.getService(Context.CONNECTIVITY_SERVICE);
                    IConnectivityManager connManager = IConnectivityManager.Stub.asInterface(b);
                    try {
                        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                        int intCount = 0;
                        // Polls once per second while there is no active network: intCount runs 0
                        // to 30, so at most 31 sleeps (about 31 s) before going on without a
                        // network.
                        while ((activeNetwork == null) && (intCount <= 30)) {
                            Thread.sleep(1000);
                            intCount = intCount + 1;
                            activeNetwork = connManager.getActiveNetworkInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String flavorType = getString(R.string.deployment_flavor_type);
                    SandyRequest request = new SandyRequest();
                    // attdh and unknown flavors stop at once; valet runs BootEvent with no input;
                    // vodafone and zebra run InteractiveAutoUpdate with updateType 5, and their
                    // start id is stopped by the callback.
                    if (flavorType.equalsIgnoreCase(FLAVOR_TYPE_ATTDH)) {
                        stopSelf(msg.arg1);
                    } else if (flavorType.equalsIgnoreCase(FLAVOR_TYPE_VALET)) {
                        BootEvent.In interactiveParams = new BootEvent().new In();
                        request.scriptName = BootEvent.class.getName();
                        executor.execute(request, new TriggerScriptCallback(msg.arg1));
                    } else if (flavorType.equalsIgnoreCase(FLAVOR_TYPE_VODAFONE)) {
                        //trigger interactive auto update.
                        InteractiveAutoUpdate.In interactiveParams = new InteractiveAutoUpdate().new In();
                        interactiveParams.updateType = 5;
                        request.input = JsonSerializer.getInstance().serialize(interactiveParams);
                        request.scriptName = InteractiveAutoUpdate.class.getName();
                        executor.execute(request, new TriggerScriptCallback(msg.arg1));
                    }else if (flavorType.equalsIgnoreCase(FLAVOR_TYPE_ZEBRA)) {
						//trigger interactive auto update.
						InteractiveAutoUpdate.In interactiveParams = new InteractiveAutoUpdate().new In();
						interactiveParams.updateType = 5;
						request.input = JsonSerializer.getInstance().serialize(interactiveParams);
						request.scriptName = InteractiveAutoUpdate.class.getName();
						executor.execute(request, new TriggerScriptCallback(msg.arg1));
					} else {
						stopSelf(msg.arg1);
					}
					break;
				case Sandy.SMS_TRIGGER:
				case Sandy.BINARY_SMS_TRIGGER:
					// The raw SMS text goes through TriggerReceiver.getEnroll before being wrapped
					// as the script's message.
					final String text = TriggerReceiver.getEnroll(getApplicationContext(), data.getString("com.lannotia.trigger.message"));
					SandyRequest req = new SandyRequest();
					MessageEnrollment.In in = new MessageEnrollment().new In();
					in.message = new string(text);
					// valueOf needs the exact name of a MessageType constant in the bundle.
					in.msgType =  MessageType.valueOf(data.getString("com.lannotia.trigger.message.type"));
					req.scriptName = MessageEnrollment.class.getName();
					req.input = JsonSerializer.getInstance().serialize(in);
					// The one-argument execute has no callback, so the start id is stopped right
					// after queuing rather than after the script ends.
					executor.execute(req);
					SandraService.this.stopSelf(msg.arg1);
					break;
				case Sandy.GCM_TRIGGER:
					final String text1 = data.getString("com.lannotia.trigger.message");
					// the trigger lists, loaded here when no trigger receiver has run in this process
					TriggerReceiver.getEnrollTriggers(SandraService.this);
					final boolean isSupportTrigger = TriggerReceiver.isSupportTrigger(text1);
					if (isSupportTrigger) {
						final String supportMsgText = TriggerReceiver.getSupportJson(SandraService.this, text1);
						SandyNotification.ISandyNotification n = null;
						// Copied to a local because onUnbind on the main thread can null the field
						// between the check and the call.
						final Notifier currentNotifier = notifier;
						if (currentNotifier != null) {
							// The notification is built and saved either way; only the JSON push
							// to the bound client depends on the notifier.
							n = new SupportGCMHandler(SandraService.this).handle(supportMsgText, true);
							String ss = JsonSerializer.getInstance().serialize(n);
							currentNotifier.onNotificationReceived(ss);
						} else {
							n = new SupportGCMHandler(SandraService.this).handle(supportMsgText, true);
						}
						SandraService.this.stopSelf(msg.arg1);
					} else if (TriggerReceiver.isEnrollTrigger(text1) || TriggerReceiver.isConnectTrigger(text1)) {
						final String msgText = TriggerReceiver.getEnroll(getApplicationContext(), data.getString("com.lannotia.trigger.message"));
						MessageType msgType = MessageType.ENROLLNCONNECT;
						String msgTextToProcess = msgText;
						if (TriggerReceiver.isConnectTrigger(text1)) {
							msgType = MessageType.CONNECT;
							msgTextToProcess = TriggerReceiver.getSessionHandle(SandraService.this, text1);
						}
						SandyRequest reqIn = new SandyRequest();
						MessageEnrollment.In inflat = new MessageEnrollment().new In();
						inflat.message = new string(msgTextToProcess);
						inflat.msgType = msgType;
						reqIn.scriptName = MessageEnrollment.class.getName();
						reqIn.input = JsonSerializer.getInstance().serialize(inflat);
						executor.execute(reqIn);
						SandraService.this.stopSelf(msg.arg1);
					} else {
						SandraService.this.stopSelf(msg.arg1);
					}
					break;
				// Screen share runs UiConnectEvent with no input and stops the start id without
				// waiting.
				case Sandy.SCREEN_SHARE_TRIGGER:
					SandyRequest reqIn = new SandyRequest();
					UiConnectEvent.In params = new UiConnectEvent().new In();
                    reqIn.scriptName = UiConnectEvent.class.getName();
                    executor.execute(reqIn);
                    SandraService.this.stopSelf(msg.arg1);
                    break;
            }
        }
    }
}
