/*
 * Base class for a bound Android service that gives same-process clients a Messenger mailbox per
 * module id and acts as a context and toast helper for the hubs it creates. On creation it loads
 * the string tables, using the enrolled files directory when enrollment data exists. Each client
 * call to getMessenger creates or reuses a ToolHub for that module id, and removeMessenger
 * disposes it. The service stops itself once no clients remain.
 */
package com.lannotia.tools;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.strings.StringsManager;
import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.bearer.BearerMessageProcessor;

import java.io.File;
import java.io.IOException;

/**
 * BoundService for all tools.
 * 
 * Establish communication between a bound application and us.
 */
public abstract class ToolService extends Service implements
		IToolService, IToolHubCallback {
	/**
	 * Reply-to messengers of connected clients, keyed by module id; its size decides when the
	 * service stops itself.
	 */
	private SparseArray<Messenger> mClients = new SparseArray<Messenger>();

	/**
	 * One hub per module id; a reconnecting client reuses the existing hub instead of getting a
	 * new one.
	 */
	private SparseArray<ToolHub> toolHubs = new SparseArray<ToolHub>();

	protected int moduleId;

	BearerMessageProcessor bearerMessageProcessor = null;

	/**
	 * The system creates services through a no-arg constructor, so a concrete subclass needs one
	 * that passes its module id and processor here.
	 */
	public ToolService(int moduleId, BearerMessageProcessor bearerMessageProcessor) {
		this.moduleId = moduleId;
		this.bearerMessageProcessor = bearerMessageProcessor;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Context context = this.getApplicationContext();
			EnrollmentData enrollmentData = EnrollmentData
					.getHomeEnrollment(context);
			// Without enrollment data the bundled policy.xml asset is loaded; otherwise the
			// per-enrollment strings file is tried first.
			if(EnrollmentData
					.getHomeEnrollment(context) == null)
			{
				StringsManager.loadDefault(context.getAssets()
	                .open("policy.xml"));
			}
			else{
				// Path is the app files directory plus the enrollment's own subdirectory, joined
				// with the platform separator.
				String fname = context.getFilesDir()
						.getAbsolutePath() + File.separator + enrollmentData
						.getFilesDir();
				// Falls back to the bundled asset when loading the enrolled file reports failure.
				if (!StringsManager.loadStrings(fname)) {
					StringsManager.loadDefault(context.getAssets()
			                .open("policy.xml"));
				}
			}
			
		} catch (IOException e) {
			// An IOException from opening the asset is only logged, so the service keeps running
			// without loaded strings.
			ApLog.printStackTrace(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a fresh binder, but all binders share this service's client and hub maps.
		return new ToolServiceBinder();
	}

	/**
	 * For children override it to perform special actions.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public void startActivity(Intent startIntent) {
		super.startActivity(startIntent);
	}

	public void startSvc(Intent intent) {
		this.startService(intent);
	}

	public void registerRcvr(BroadcastReceiver broadcastReceiver,
			IntentFilter intentFilter) {
		this.registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unregisterRcvr(BroadcastReceiver broadcastReceiver) {
		this.unregisterReceiver(broadcastReceiver);		
	}

	public Context getContext() {
		return this.getApplicationContext();
	}

	@Override
	public BearerMessageProcessor getBearerMessageProcessor() {
		return this.bearerMessageProcessor;
	}

	@Override
	public int getModuleId() {
		return moduleId;
	}

	private class ToolServiceBinder extends IToolBinder.Stub {

		/**
		 * Creates the hub on first use, passing this service as both its first and third argument
		 * and installing a listener built for it; later calls only redirect its replies to the new
		 * messenger.
		 */
		private Messenger createMessenger(int moduleId, Messenger messenger) {
			ToolHub toolHub = toolHubs.get(moduleId);
			if (toolHub == null) {
				toolHub = new ToolHub(ToolService.this, messenger,
						ToolService.this);

				IMessageListener msgListener = createMessageListener(toolHub);
				toolHub.setMessageListener(msgListener);
				toolHubs.put(moduleId, toolHub);
			} else {
				toolHub.setReplyTo(messenger);
			}
			return toolHub.getMessenger();
		}

		@Override
		public Messenger getMessenger(int moduleId, Messenger replyTo)
				throws RemoteException {
			// Only callers running under this app's uid get a mailbox; any other caller receives
			// null and is not recorded.
			if (this.getCallingUid() == android.os.Process.myUid()) {
				Messenger mailBox = createMessenger(moduleId, replyTo);
				if (mailBox != null) {
					// Records the client's reply-to messenger under the same module id as its hub.
					mClients.put(moduleId, replyTo);

					Log.d("SecuredServiceBinder", mailBox.toString());
					return mailBox;
				}
			}
			return null;
		}

		private void onClientDisconnected(int moduleId) {
			if (toolHubs.get(moduleId) != null) {
				toolHubs.get(moduleId).dispose();
				toolHubs.remove(moduleId);
			}
		}

		private void onAllClientDisconnected() {
			stopSelf();
		}

		@Override
		public void removeMessenger(int moduleId) {
			// Disposes the hub only for a module that was registered.
			if (mClients.get(moduleId) != null) {
				mClients.remove(moduleId);
				onClientDisconnected(moduleId);
			}
			// Runs even when the module id was unknown, so removing from an already empty map also
			// stops the service.
			if (mClients.size() == 0) {
				onAllClientDisconnected();
			}
		}
	}

	private Handler toastHandler = null;

	private void show(final String text, final int duration, final int gravity) {
		// The handler is created lazily and bound to the main looper, so every toast posted
		// through it runs on the main thread.
		if (toastHandler == null) {
			toastHandler = new Handler(this.getMainLooper());
		}
		// can only execute on the main thread...
		toastHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text,
						duration);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		});

	}

	@Override
	public void showBottomLongToast(String text) {
		show(text, Toast.LENGTH_LONG, Gravity.BOTTOM);
	}

	@Override
	public void showBottomShortToast(String text) {
		show(text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	@Override
	public void showTopLongToast(String text) {
		show(text, Toast.LENGTH_LONG, Gravity.TOP);
	}

	@Override
	public void showTopShortToast(String text) {
		show(text, Toast.LENGTH_SHORT, Gravity.TOP);
	}

	@Override
	public void stop(int startId) {

		// stopSelf(startId) only stops the service if startId is the most recent start request.
		stopSelf(startId);
	}
}
