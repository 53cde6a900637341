/*
 * Runs the diagnostics tool as an Android service on top of ToolService, registered under
 * MODULE_ID with the DiagnosticsClassID message table. onCreate prepares a private working
 * directory, StrictMode logging and the PhoneListener; createMessageListener wires a
 * MessageListener to the tool hub. Session and bearer-link callbacks turn connection events into
 * ApNotification states, and a shared static thread pool is available for parallel work.
 */
package com.lannotia.diagnostics;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.StrictMode;

import com.lannotia.core.interfaces.ApNotification;
import com.lannotia.diagnostics.modules.helper.PhoneListener;
import com.lannotia.messages.IMessageListener;
import com.lannotia.messages.signal.SignalMessage;
import com.lannotia.tools.BearerLink;
import com.lannotia.tools.IToolHub;
import com.lannotia.tools.ToolService;

import java.io.File;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Diagnostics extends ToolService implements
		BearerLink.BearerLinkCallback {

	private static final int KEEP_ALIVE = 1;

	/**
	 * Names each worker "AsyncTask #n" counting from 1; the AtomicInteger keeps numbers unique
	 * when threads are created concurrently.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Holds at most 128 pending tasks; the pool grows past CORE_POOL_SIZE only once this queue is
	 * full, and a task arriving with the queue full and all threads busy is rejected with
	 * RejectedExecutionException.
	 */
	private static final BlockingDeque<Runnable> sPoolWorkQueue = new LinkedBlockingDeque<Runnable>(
			128);

	/**
	 * An {@link java.util.concurrent.Executor} that can be used to execute tasks in parallel.
	 */
	public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * With 4 processors this gives 13 core threads and at most 25; threads above the core count
	 * exit after KEEP_ALIVE, one second, idle.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT * 3 + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 6 + 1;
	static {
		// Must stay after CPU_COUNT and the pool sizes: static fields initialise in text order, so
		// earlier they would still be 0 and the constructor would throw IllegalArgumentException.
		THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
				sPoolWorkQueue, sThreadFactory);
	}

	public final static int MODULE_ID = 32775;

	public static final String DIAG_PATH = "diagnostics";

	public File DIR;

	public Diagnostics() {
		super(MODULE_ID, DiagnosticsClassID.getInstance());
	}

	@Override
	public IBinder onBind(Intent intent) {

		IBinder binder = super.onBind(intent);

		return binder;
	}

	@Override
	public IMessageListener createMessageListener(IToolHub toolHub) {
		// The listener is registered before being returned to the caller.
		MessageListener msgListener = new MessageListener(this, toolHub);
		msgListener.registerMsgListener();
		return msgListener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// DIR stays null until onCreate has run.
		DIR = getDir(DIAG_PATH, Context.MODE_PRIVATE);
		// Applies only to the calling thread; violations are logged, not fatal.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		PhoneListener.getInstance("default", this.getApplicationContext());
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void sessionSuspended() {
		ApNotification.get(getContext()).setState(
				ApNotification.ApNotificationState.suspended);
	}

	@Override
	public void sessionResumed() {
		ApNotification.get(getContext()).setState(
				ApNotification.ApNotificationState.connected);
	}

	@Override
	public void sessionReleased() {
		ApNotification.get(getContext()).cancel();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void bearerLinkConnectedCallback() {
		ApNotification.get(getContext()).setState(
				ApNotification.ApNotificationState.connected);
	}

	@Override
	public void bearerLinkConnectionTerminatedCallback() {
	}

	@Override
	public void bearerLinkConnectionFailedCallback(String errMessage) {

	}

	@Override
	public void bearerLinkInactivityTimeoutCallback(
			long inactivityPeriodInMilliseconds) {

	}

	@Override
	public void bearerLinkBearerMessageReceived(byte[] data) {

	}

	@Override
	public void sendBoS(SignalMessage signalMessage) {

	}

	@Override
	public void onBearerLinkConnected() {
		// Reports diag_connected, unlike bearerLinkConnectedCallback, which reports plain
		// connected.
		ApNotification.get(getContext()).setState(
				ApNotification.ApNotificationState.diag_connected);

	}

	@Override
	public void onDisposed() {

	}

}
