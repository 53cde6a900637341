/*
 * Downloads an update APK into the app's private files directory, asks the user through an IDialog
 * to install it now or later, and installs it through a PackageInstaller session on a background
 * thread. Each step is recorded in the "APP_UPDATE" shared preferences under the names of the enum
 * constants, so the process can resume after a restart. The onCreate, onResume and onDestroy hooks
 * read those flags to show the dialog again, clean up after a completed install, or install when
 * the app closes. A static volatile flag stops a second download from starting while one runs. A
 * failure counter, raised whenever an earlier attempt is found unfinished, drives
 * shouldForceUpdate.
 */
package com.lannotia.enrollment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.FileUtils;
import com.lannotia.core.utils.WebUtils;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;
import com.lannotia.sandy.sandbag.interactive.DialogResult;
import com.lannotia.sandy.sandbag.interactive.DialogTemplate;
import com.lannotia.sandy.sandbag.interactive.IDialog;
import com.lannotia.sandy.sandbag.string;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

public class AppUpdateManager {

	/**
	 * Each constant's toString() is a preference key; most hold booleans, NEW_APP_VERSION holds a
	 * string and APP_UPDATE_FAILURE_COUNTER an int, and resetAppUpdatePref removes every constant,
	 * so a new constant is reset too.
	 */
	public enum APP_UPDATE_STATES{
		APP_DOWNLOADING_START,
		NEW_APP_VERSION,
		APP_DOWNLOADING_IN_BACKGROUND,
		APP_DOWNLOADING_COMPLETE,
		INSTALLATION_DIALOG_DISPLAYED,
		APP_DOWNLOADING_FAIL,
		APP_UPDATE_FAILURE_COUNTER,
		INSTALLATION_USER_OK,
		INSTALLATION_USER_LATER,
		INSTALLATION_START,
		INSTALLATION_COMPLETED,
		CLOSE_APP
		}
	/**
	 * openFileOutput writes this name under getFilesDir(), and the same directory plus "/" plus
	 * this name is rebuilt wherever the file is checked, installed or deleted.
	 */
	private static final String aphenotApk = "update_package.apk";
	private IDialog mDialog;
	/**
	 * volatile makes the value written by the downloading thread visible to isApkUpdateInProgress
	 * callers on other threads.
	 */
	private static volatile boolean mIsAutoupdateInProgress = false;
	
	private static AppUpdateManager sInstance = null;
	public static AppUpdateManager getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new AppUpdateManager();
		}
		return sInstance;
	}
	private AppUpdateManager()
	{			
	}
	
	public boolean isApkUpdateInProgress()
	{
		return mIsAutoupdateInProgress;
	}
	
	/**
	 * Runs the download on the calling thread and then shows the confirmation dialog on that same
	 * thread. A call made while another download is in progress returns at once.
	 */
	public void doUpdateAfterDownloadApk(final Context context, final PackageUpdate updateInfo, boolean isSilent, IDialog diag)
	{
		if(mIsAutoupdateInProgress)
		{
			return;
		}
		mDialog = diag;
		mIsAutoupdateInProgress = true;
		// discard a cached apk and its state if it belongs to a different version
		String strNewApkVersion = getPreferenceString(context, APP_UPDATE_STATES.NEW_APP_VERSION);
		if(!strNewApkVersion.isEmpty())
		{
			if(!strNewApkVersion.equals(updateInfo.version.value))
			{
				deleteCachedApkfile(context);
				resetAppUpdatePref(context);
			}
		}
		// An attempt that started but never reached INSTALLATION_COMPLETED counts as a failure.
		// For example, three interrupted runs raise the counter to 3, at which shouldForceUpdate
		// returns true for the same version.
		if(getPreferenceBoolean(context, APP_UPDATE_STATES.APP_DOWNLOADING_START) == true 
				&& getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_COMPLETED) == false)
		{
			setAppUpdateFailureCounter(context);
			// If the dialog was already shown and the APK is still on disk, or installation has
			// started, nothing is downloaded again and the flag is cleared so later calls are not
			// blocked; showing the dialog again is left to onCreate and onResume.
			if(getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_DIALOG_DISPLAYED) == true
					&&  FileUtils.isFileExist(context.getFilesDir() +"/"+aphenotApk))
			{
				mIsAutoupdateInProgress = false;
				return;
			}else if(getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_START) == true)
			{
				mIsAutoupdateInProgress = false;
				return;
			}
			
		}		
		// Recording the start and the version before writing the file lets the next call detect an
		// interrupted download through the check above.
		setPreferenceBoolean(context, APP_UPDATE_STATES.APP_DOWNLOADING_START, true);
		setPreferenceString(context, APP_UPDATE_STATES.NEW_APP_VERSION, updateInfo.version.value);
		System.currentTimeMillis();
		BooleanResult result = new BooleanResult();
		try {					
			// MODE_PRIVATE replaces any earlier file with this name instead of appending to it.
			FileOutputStream fos = context.openFileOutput(aphenotApk, Context.MODE_PRIVATE);
			try {
				result.status = WebUtils.downloadFile(updateInfo.url.value, fos);
				// The in-progress flag is cleared as soon as the download call returns, and the
				// finally block closes the stream even if the download throws.
				mIsAutoupdateInProgress = false;
			} finally {
				fos.close();
			}
			// This is set only when downloadFile reports status 200, which also leads to the dialog.
			if(result.status == 200)
				setPreferenceBoolean(context, APP_UPDATE_STATES.APP_DOWNLOADING_COMPLETE, true);
		} catch (Exception e) {
			// Any exception, including one from opening or closing the stream, marks
			// APP_DOWNLOADING_FAIL; result.status keeps whatever value it had, and the check below
			// decides on that alone.
			mIsAutoupdateInProgress = false;
			setPreferenceBoolean(context, APP_UPDATE_STATES.APP_DOWNLOADING_FAIL, true);
			ApLog.e("AppUpdateManager Download Apk Exception : "+e.toString());
		}
		if(result.status == 200)
		{
			displayconfirmationDialog(context, DialogTemplate.OKLater);
		}
		else
		{
			ApLog.e("AppUpdateManager Download Apk ERROR : "+ result.status);
		}
	}

	/**
	 * Sets INSTALLATION_DIALOG_DISPLAYED before showing anything, even when no dialog is attached,
	 * so onResume will not offer it again. show returns the user's choice: positive installs with
	 * a restart, negative records "later", and any other result changes nothing.
	 */
	private void displayconfirmationDialog(final Context context, DialogTemplate dialogTemplete)
	{
		setPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_DIALOG_DISPLAYED, true);
		if (mDialog != null) 
		{
			DialogResult retVal = mDialog.show(new string("Helpdesk App Update"),
					new string("The latest version of Helpdesk App is here. Click OK to update your app."),
					dialogTemplete);
			// Comparing ordinals here gives the same answer as comparing the enum values directly.
			if (retVal.ordinal() == DialogResult.POSITIVE.ordinal()) 
			{
				setPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_USER_OK, true);
				mDialog.show(new string("Helpdesk App Install"),
						new string("App is updating and will restart when complete."), DialogTemplate.None);
				installApkFromFile(context, context.getFilesDir() +"/"+aphenotApk, true);
			} 
			else if (retVal.ordinal() == DialogResult.NEGATIVE.ordinal())
			{
				setPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_USER_LATER, true);
				// The dialog flow can run off the main thread, and a Toast needs a Looper, so it
				// is posted to the main looper.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "App will be installed in background.", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	/**
	 * Runs the installation on a new thread so the caller is not blocked by file I/O. The session
	 * install only happens on API 21 and above; on older releases the thread stops after setting
	 * INSTALLATION_START.
	 */
	private void installApkFromFile(final Context context, final String filePath, final boolean shouldRestartApp)  {
		// call install app
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				InputStream in = null;
				OutputStream out = null;
				PackageInstaller.Session session = null;
				try 
				{
					// An APK whose package name or signing set differs from the installed app is
					// refused before INSTALLATION_START is set, so no later step treats it as
					// under way.
					if (!isArchiveOfOwnPackage(context, filePath))
					{
						ApLog.e("AppUpdateManager installApk ERROR : package or signature does not match the installed app");
						return;
					}
					setPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_START, true);
					PackageManager pm = context.getPackageManager();
					in = new FileInputStream(filePath);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
					{
						PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
						// MODE_FULL_INSTALL together with this app's own package name makes the
						// session replace the running app.
						PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
						params.setAppPackageName(context.getPackageName());
						int sessionId = packageInstaller.createSession(params);
						session = packageInstaller.openSession(sessionId);
						// An offset of 0 and a length of -1 write the stream from the start, with
						// its size left unknown.
						out = session.openWrite(context.getPackageName() + ".apk",0, -1);
						byte[] buffer = new byte[65536];
						int c;
						// Copies the APK in 64 KiB chunks until read returns -1 at end of file.
						while ((c = in.read(buffer)) != -1) 
						{
							out.write(buffer, 0, c);
						}
						// fsync flushes the written bytes to storage before the session is
						// committed.
						session.fsync(out);
						in.close();
						out.close();
						// This flag is set before commit, so it means the APK was handed to the
						// installer, not that the system finished installing; the outcome arrives
						// later at the IntentSender.
						setPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_COMPLETED, true);
						session.commit(createIntentSender(context, sessionId, shouldRestartApp));						
						session.close();

					} 
				} catch (Exception e) {
					ApLog.e("AppUpdateManager installApk Exception : "+e.toString());
					closeQuietly(out);
					closeQuietly(in);
					closeQuietly(session);
				}
			}
		}).start();
	}
	/**
	 * Both PackageInfo lookups request signatures. The signature arrays are compared as sets, so
	 * order does not matter, but an extra signer does: installed {A} against archive {A, B} gives
	 * false.
	 */
	private static boolean isArchiveOfOwnPackage(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/*
	 * Session based install support (API 21+)
	 */
	
	private static IntentSender createIntentSender(Context context, int sessionId, boolean shouldRestartApp) {
		// Using sessionId as the request code keeps the PendingIntents of different sessions
		// distinct.
		PendingIntent pendingIntent = null;
		if(shouldRestartApp){
			pendingIntent = PendingIntent.getBroadcast(context, sessionId, new Intent(Intent.ACTION_MAIN), 0);
		}else{
			pendingIntent = PendingIntent.getBroadcast(context, sessionId, new Intent(Intent.ACTION_MAIN), 0);
		}
		return pendingIntent.getIntentSender();
	}
	
	
	
	/**
	 * Detaches the dialog and either clears the saved state after a completed install or, when the
	 * APK is downloaded and the user chose "later", sets CLOSE_APP and starts a background install
	 * without a restart.
	 */
	public void onDestroy(Context context) 
	{
		mDialog = null;
		if(getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_COMPLETED))
		{
			resetAppUpdatePref(context);
		}
		else if(getPreferenceBoolean(context, APP_UPDATE_STATES.APP_DOWNLOADING_COMPLETE)
				&& getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_USER_LATER))
		{
			setPreferenceBoolean(context, APP_UPDATE_STATES.CLOSE_APP, true);
			installApkFromFile(context, context.getFilesDir() +"/"+aphenotApk, false);
		}
	}
	/**
	 * If the APK is downloaded but not installed, the dialog is shown again; once it has been
	 * shown before, only the OK template is offered. After a completed install, the state is
	 * cleared and the cached APK is deleted.
	 */
	public void onCreate(final Context context, IDialog dialog) 
	{
		mDialog = dialog;
		if(getPreferenceBoolean(context, APP_UPDATE_STATES.APP_DOWNLOADING_COMPLETE) == true
				&& getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_COMPLETED) == false)
		{
			if(getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_DIALOG_DISPLAYED)==true)
			{
				displayconfirmationDialog(context, DialogTemplate.OK);
			}else
			{
				displayconfirmationDialog(context, DialogTemplate.OKLater);
			}
		}else if(getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_COMPLETED))
		{
			resetAppUpdatePref(context);
			new Thread(new Runnable() {
				public void run() {
					// The cached APK is deleted on a separate thread so the caller of onCreate
					// does not wait on file I/O.
					deleteCachedApkfile(context);
				}
			}).start();
		}
	}
	private void deleteCachedApkfile(final Context context)
	{
		FileUtils.deleteFile(context.getFilesDir() +"/"+aphenotApk);
	}
	/**
	 * Accepts null and ignores any exception from close, so cleanup after an error can close every
	 * resource in turn.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null) return;
		try { c.close(); } catch (Exception ignored) { }
	}
	/**
	 * Shows the dialog, with a "later" option, only for a finished download the user has not yet
	 * been asked about.
	 */
	public void onResume(final Context context, IDialog dialog) 
	{
		mDialog = dialog;
		if(getPreferenceBoolean(context, APP_UPDATE_STATES.APP_DOWNLOADING_COMPLETE) == true
				&& getPreferenceBoolean(context, APP_UPDATE_STATES.INSTALLATION_DIALOG_DISPLAYED) == false)
		{
			displayconfirmationDialog(context, DialogTemplate.OKLater);
		}
	}
	
	/**
	 * Clears every state key, including the version and the failure counter; commit writes
	 * synchronously before returning.
	 */
	public void resetAppUpdatePref(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		for (APP_UPDATE_STATES state : APP_UPDATE_STATES.values()) 
		{
			edit.remove(state.toString());
		}
		edit.commit();
	}
	
	/*
	 * Auto Update Failure Handling
	 * 
	 */
	private void setAppUpdateFailureCounter(Context context)
	{
		System.out.println("Alex AppUpdateManager.setAppUpdateFailureCounter increment counter");
		SharedPreferences prefs = context.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
		// Read, then increment, then write: a stored 0 becomes 1, and a missing key also starts
		// from 0.
		int counter = getAppUpdateFailureCounter(context);
		prefs.edit().putInt(APP_UPDATE_STATES.APP_UPDATE_FAILURE_COUNTER.toString(), ++counter ).commit();
	}
	private int getAppUpdateFailureCounter(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
		int counter= prefs.getInt(APP_UPDATE_STATES.APP_UPDATE_FAILURE_COUNTER.toString(), 0);
		System.out.println("Alex AppUpdateManager.getAppUpdateFailureCounter = "+counter);
		return counter;
	}
	/*
	 * 
	 * Shared Preference holder 
	 */
	public static void setPreferenceBoolean(Context context, APP_UPDATE_STATES prefkey, boolean value)
	{
		// Every accessor uses the same "APP_UPDATE" file with the enum name as key; commit writes
		// before returning, so a flag survives a process death that follows.
		SharedPreferences prefs = context.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(prefkey.toString(), value);
		edit.commit();
	}
	public static boolean getPreferenceBoolean(Context context, APP_UPDATE_STATES prefkey)
	{
		SharedPreferences prefs = context.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
		// A key that was never written reads as false, so a fresh install looks like no update in
		// progress.
		return prefs.getBoolean(prefkey.toString(), false);
	}
	public static void setPreferenceString(Context context, APP_UPDATE_STATES prefkey, String value)
	{
		SharedPreferences prefs = context.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(prefkey.toString(), value);
		edit.commit();
	}
	public static String  getPreferenceString(Context context, APP_UPDATE_STATES prefkey)
	{
		SharedPreferences prefs = context.getSharedPreferences("APP_UPDATE", Context.MODE_PRIVATE);
		// A missing version reads as "", which doUpdateAfterDownloadApk treats as no cached APK.
		return prefs.getString(prefkey.toString(), "");
	}

	/**
	 * Returns true only when the counter is 3 or more and the offered version matches the one last
	 * attempted. A different version instead clears all state, which sets the counter back to 0,
	 * deletes the APK, and returns false.
	 */
	public boolean shouldForceUpdate(Context context, PackageUpdate updateInfo) {
		//get the failure attempts counter
		int counter = getAppUpdateFailureCounter(context);
		if(counter > 2) // after more than two failed attempts, force the update of the same version
		{
			String newversion = updateInfo.version.value;
			String previousversion = AppUpdateManager.getPreferenceString(context, APP_UPDATE_STATES.NEW_APP_VERSION);
			if (newversion.equals(previousversion)) 
			{
				return true;
			} else 
			{
				resetAppUpdatePref(context);
				deleteCachedApkfile(context);
			}
		}
		return false;
		
	}

	/**
	 * Works once: after onDestroy has set CLOSE_APP it returns true and clears all update state,
	 * so the next call returns false.
	 */
	public boolean shouldCloseApp(Context context) {
		if(getPreferenceBoolean(context, APP_UPDATE_STATES.CLOSE_APP))
		{
			resetAppUpdatePref(context);
			return true;
		}
		return false;
	}
}
