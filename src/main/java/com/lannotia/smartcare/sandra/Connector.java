/*
 * Implements the sandbag connector interface by binding to the ApListener service and forwarding
 * connect calls through its AIDL binder. It also reports how much remote support the device
 * allows. Both connect methods call bindService, then poll every 500 ms until onServiceConnected
 * sets isBounded, and then call the binder. onServiceDisconnected clears the binder and the flag
 * again. Any exception, including a refused bind, is logged and leaves the default result.
 */
package com.lannotia.smartcare.sandra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.lannotia.core.interfaces.ApNotification;
import com.lannotia.core.interfaces.IApListenerBinder;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.connect.IConnector;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.ERemoteSupportStatus;

import java.util.concurrent.atomic.AtomicBoolean;

public class Connector implements IConnector, ServiceConnection {

	IApListenerBinder binder = null;
	/**
	 * Written only by the service callbacks and read by the polling loops on the caller's thread;
	 * the atomic makes the change visible across threads.
	 */
	AtomicBoolean isBounded = new AtomicBoolean(false);
	Context context;

	public Connector(Context ctx) {
		this.context = ctx;
	}

	
	@Override
	public void connect(string sessionId) {
		try {
			bindService();
			//Wait till connected
			while(isBounded.get() == false) {
				Thread.sleep(500);
			}
			// The binder is read after the flag; if the service disconnects in between, the null
			// binder throws and the catch below logs it.
			binder.connect(sessionId.value);
		}
		catch (Exception e) {
			ApLog.printStackTrace(e);
		}
	}

	@Override
	public NumericResult getConnectionStatus() {
		// Always an unfilled NumericResult; no status is read from the service.
		return new NumericResult();
	}

	@Override
	public BooleanResult connect() {
		// Stays false when binding, waiting or the binder call throws.
		BooleanResult connectStatus = new BooleanResult();
		connectStatus.value = false;
		try {
			bindService();
			//Wait till connected
			while(isBounded.get() == false) {
				Thread.sleep(500);
			}
			connectStatus.value = binder.autoConnect();
		}
		catch (Exception e) {
			ApLog.printStackTrace(e);
		}
		return connectStatus;
	}
	
	@Override
	public ERemoteSupportStatus getRemoteSupportStatus() {
		// From Lollipop on, screen-capture privilege, dump privilege or a valid license each allow
		// full control, and otherwise view-only support is reported. Earlier versions need both
		// screen-capture and event-injection privileges, and otherwise report no support.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (AppUtils.checkScreenCapturePrivileged(context)) {
				return ERemoteSupportStatus.REMOTE_CONTROL_SUPPORTED;
			} else if (AppUtils.checkDumpPrivileged(context) || ApNotification.get(context).getLicenseStatus()) {
				return ERemoteSupportStatus.REMOTE_CONTROL_SUPPORTED;
			} else {
				return ERemoteSupportStatus.REMOTE_VIEW_SUPPORTED;
			}
		} else { 
			if (AppUtils.checkScreenCapturePrivileged(context) && AppUtils.checkInjectEventPrivileged(context)) {
				return ERemoteSupportStatus.REMOTE_CONTROL_SUPPORTED;
			} else {
				return ERemoteSupportStatus.NOT_SUPPORTED;
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder1) {
		// asInterface wraps the raw IBinder in the AIDL proxy, or returns the local object when
		// the service runs in the same process.
		binder = IApListenerBinder.Stub.asInterface(binder1);
		isBounded.set(true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
		isBounded.set(false);
	}
	
	private void bindService() throws Exception {
		// Once a binder exists, later calls reuse it. The service class is looked up by name at
		// run time, so a ClassNotFoundException, like a refused bind, reaches the connect methods'
		// catch.
		if(binder == null) {
			Intent intent = new Intent(context, Class.forName("com.lannotia.aplistener.ApListener"));
			if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				throw new Exception("Could not bind to ApListener service");
			}
		}
	}
}
