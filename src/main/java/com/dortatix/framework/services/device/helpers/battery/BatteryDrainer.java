/*
 * Runs a timed battery-drain test. The constructor reads which drains to enable from a JSON
 * argument list, starts them and schedules a one-shot timer. The drains are Bluetooth on with
 * discovery, maximum screen brightness, a busy CPU thread, the rear torch, looping vibration and
 * location updates from every enabled provider. The test ends when that timer fires or when a
 * power-connected broadcast arrives; both paths run closeResources and then the finish callback.
 * closeResources undoes each drain and restores the brightness saved at start, using shared flags
 * that record which drains actually started.
 */
package com.dortatix.framework.services.device.helpers.battery;

import vibration.VibrationWaveforms;

import logging.LogFormatter;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.dortatix.diagnostics.Connectivity.BluetoothHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import compat.PermissionHelper;

/**
 * Owns the resources the drains open. An instance starts its run from the constructor, and the run
 * ends through the timer, a power connection or abortBatteryDrainer.
 */
public class BatteryDrainer {

    /**
     * Registered before anything else in the constructor and unregistered in closeResources; any
     * power connection aborts the test.
     */
    private BroadcastReceiver	mConnectedReceiverFromUsb		=	null;
    /**
     * May be null, in which case notifyFinish does nothing.
     */
    private Runnable			mOnFinish						=	null;
    /**
     * Legacy camera used by the pre-Marshmallow torch path; closeResources stops its preview and
     * releases it when it is non-null.
     */
    private Camera				mCamera							=	null;
    /**
     * Fetched lazily by activateVibrator and set back to null after cancel in closeResources, so a
     * later cleanup skips it.
     */
    private Vibrator			mVibrator						=	null;
    /**
     * Milliseconds until the timer ends the test; it must be set before initTestTimer schedules
     * the task.
     */
    private int 				mTestDuration					=	0;
    /**
     * Also gates the brightness restore in closeResources, which is why the abort path sets it to
     * false: no brightness was saved there.
     */
    private boolean 			mScreenBrightness				=	true;
    /**
     * Set by activateFlash even when the torch call failed, so cleanup still tries to turn the
     * torch off whenever the flash drain was requested.
     */
    private boolean 			mShouldToggleFlash;
    /**
     * These drain flags start true and are overwritten from the JSON, where a missing key reads as
     * false. On the abort path they stay true, so cleanup pairs each one with a second flag or
     * field that shows the drain really started.
     */
    private boolean 			mRearFlash						=	true;
    private boolean 			mVibration						=	true;
    private boolean 			mGPS							=	true;
    private boolean 			mBluetooth						=	true;
    /**
     * True only when this test switched Bluetooth on, so cleanup never turns off Bluetooth that
     * was already on; volatile because the timer thread reads it.
     */
    private volatile boolean 	mBluetoothEnabledByTest			=	false;
    /**
     * Blocks a second listener registration and tells cleanup whether there are listeners to
     * remove.
     */
    private boolean 			isLocationListenersWorking		=	false;
    private LocationManager     locationManager                 =	null;
    /**
     * One listener per enabled provider, kept so closeResources can remove each one.
     */
    private List<LocationListener> locationLiseners 			=	null;

    /**
     * Single-thread scheduler holding the one end-of-test task; closeResources stops it with
     * shutdownNow.
     */
    private ScheduledExecutorService	testTimer;
    /**
     * Polled by the CPU busy loop on its own thread, hence volatile; closeResources sets it true
     * to end that loop.
     */
    private volatile boolean 			bIsTestFinish;
    /**
     * Brightness mode and value as they were before the test forced maximum brightness, written
     * back in closeResources.
     */
    private int 						currentBrightnessMode;
    private int 						currentBrightnessValue;


    /**
     * Expects arguments as an array of objects with "key" and "value". The entry whose key is
     * "drainingElements" supplies an object of boolean flags, and if several entries match, the
     * last one wins. Example: [{"key":"drainingElements","value":{"gps":true,"vibration":true}}]
     * with duration 0 runs GPS and vibration for 60000 ms, and every other flag reads false.
     */
    public BatteryDrainer(Context context, int duration, JSONArray arguments, Runnable onFinish)
    {
        mOnFinish	=	onFinish;

        // Registered first so the abort path below has a receiver to unregister and a charger
        // connection can end the test at any point.
        initPowerConnectionListener(context);

        /* Find the draining elements among the arguments */
        JSONObject	drainingElements	=	null;

        for(int i=0; null != arguments && i < arguments.length(); i++)
        {
            try
            {
                // An entry that is not an object or has no string "key" throws here; it is logged
                // and the scan moves on to the next entry.
                if(arguments.getJSONObject(i).getString("key").equals("drainingElements"))
                {
                    drainingElements	=	arguments.getJSONObject(i).getJSONObject("value");
                }
            }
            catch(Exception _exception)
            {
                Log.e("mce", LogFormatter.format("[BatteryDrainer] failed to get drainingElements " + _exception));
            }
        }

        /* Start Test */
        if(null != drainingElements)
        {
            boolean cpuExhaustion =	getSpecificValueForKeyFromJSON(drainingElements, "cpuExhaustion");
             mScreenBrightness =	getSpecificValueForKeyFromJSON(drainingElements, "screenBrightness");
             mRearFlash =			getSpecificValueForKeyFromJSON(drainingElements, "rearFlash");
             mVibration =			getSpecificValueForKeyFromJSON(drainingElements, "vibration");
            mGPS =				getSpecificValueForKeyFromJSON(drainingElements, "gps");
            mBluetooth =			getSpecificValueForKeyFromJSON(drainingElements, "bluetooth");
            // A zero or negative duration falls back to 60000 ms.
            mTestDuration = (duration<=0) ? 60000 : duration;

            // The timer is scheduled before any drain starts and reads mTestDuration, which is why
            // that field is set just before.
            initTestTimer(context);

            if(mBluetooth)
                activateBluetooth(context,true);

            // initCurrBrightness saves the current settings before raising them, so closeResources
            // has values to restore.
            if(mScreenBrightness)
                initCurrBrightness(context);

            if(cpuExhaustion)
                overloadCpu();

            if(mRearFlash)
                activateFlash(context);

            if(mVibration)
                activateVibrator(context);

            if(mGPS)
                locationManager = activateGPS(context, locationManager);
        }
        else // missing mandatory parameters
        {
            // No drain ran, so brightness was never saved; clearing this flag stops cleanup from
            // writing the unset zero values into the settings.
            mScreenBrightness = false;
            // With no configuration the test finishes at once: cleanup runs and the callback fires
            // from inside the constructor.
            abortBatteryDrainer(context);
        }
    }



    /**
     * Runs the same two steps as the timer task, in the same order: resources first, then the
     * callback, so the caller hears of the finish only after release.
     */
    public void abortBatteryDrainer(Context context)
    {
        /* make sure everything is gone */
        closeResources(context);

        /* let service know all done */
        notifyFinish();
    }



    /**
     * Saves the current brightness value and mode, switches automatic mode to manual so a fixed
     * level applies, then writes the maximum value 255. Each write has its own catch, so one
     * failing write does not skip the other, while a failed read skips both writes.
     */
    private void initCurrBrightness(Context context) {
        try {
            currentBrightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            currentBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                try
                {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                catch (Exception e)
                {
                    Log.e("mce", LogFormatter.format("[BatteryDrainer] Exception: " + e));
                }
            }
            try {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[BatteryDrainer] Exception: " + e));
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[BatteryDrainer] initCurrBrightness Exception: " + e));
        }
    }



    /**
     * Schedules a single task mTestDuration milliseconds ahead on its own thread. When it fires it
     * runs the same cleanup and callback as abortBatteryDrainer, so the callback runs on that
     * executor thread.
     */
    private void initTestTimer(final Context context)
    {
        testTimer = Executors.newSingleThreadScheduledExecutor();

        testTimer.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                closeResources(context);

                notifyFinish();
            }
        }, mTestDuration, TimeUnit.MILLISECONDS);
    }



    /**
     * Any ACTION_POWER_CONNECTED broadcast ends the test early through abortBatteryDrainer.
     */
    private void initPowerConnectionListener(Context context)
    {
        mConnectedReceiverFromUsb = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                abortBatteryDrainer(context);
            }
        };

        context.registerReceiver(mConnectedReceiverFromUsb, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }



    /**
     * Undoes each drain in turn. Every step checks the drain's flag plus a flag or field showing
     * that the drain actually started, so cleanup also copes with a partial or aborted start.
     */
    private void closeResources(Context context)
    {
        /* Stop test timer if not already dead */
        if(null != testTimer)
        {
            if(!testTimer.isShutdown())
            {
                // shutdownNow also drops the pending end-of-test task when cleanup comes from an
                // abort, so the timer cannot run cleanup again.
                testTimer.shutdownNow();
            }
        }

        /* Let the CPU load loop stop */
        bIsTestFinish	=	true;

        /* Stop GPS ping */
        if(mGPS && isLocationListenersWorking)
        {
            if(null != locationManager)
            {
                // Passing false takes the removal branch, which unregisters each listener kept at
                // start.
                requestLocationUpdates(locationManager, false, locationLiseners);
            }
        }

        /* Toggle off bluetooth */
        if(mBluetooth && mBluetoothEnabledByTest)
            activateBluetooth(context,false);

        /* Toggle off flash */
        if(mRearFlash && mShouldToggleFlash)
        {
            // Turns the torch off through the same camera2 path that turned it on.
            toggleFlashAboveMarshmallow(false, context);
        }

        /* release flash if needed */
        if(mRearFlash && null != mCamera)
        {
            mCamera.stopPreview();
            mCamera.release();
        }

        /* Restore brightness */
        if(mScreenBrightness)
        {
            try
            {
                // Restores the saved mode first and then the saved value, the same order in which
                // they were changed at start.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, currentBrightnessMode);
            }
            catch (Exception e)
            {
                Log.e("mce", LogFormatter.format("[BatteryDrainer] Failed to set brightness mode " + e));
            }

            try
            {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightnessValue);
            }
            catch (Exception e)
            {
                Log.e("mce", LogFormatter.format("[BatteryDrainer] Failed to set brightness value " + e));
            }
        }

        /* Stop vibrator */
        if(mVibration && null != mVibrator)
        {
            // cancel stops the repeating pattern, which otherwise loops without end.
            mVibrator.cancel();

            mVibrator	=	null;
        }

        /* Unregister receiver */
        try
        {
            // Unregistering a receiver that is no longer registered, as on a second cleanup,
            // throws; that is logged and ignored.
            context.unregisterReceiver(mConnectedReceiverFromUsb);
        }
        catch(Exception _exception)
        {
            Log.e("mce", LogFormatter.format("[BatteryDrainer] failed to unregister usb connection Receiver " + _exception));
        }
    }



    private void notifyFinish()
    {
        if(null != mOnFinish)
        {
            mOnFinish.run();
        }
    }



    /**
     * Reads one boolean flag. A null object, a missing key or a value that cannot be read as a
     * boolean all give false, so an omitted drain stays off.
     */
    private boolean getSpecificValueForKeyFromJSON(JSONObject jsonObject, String toFind)
    {
        boolean	result	=	false;

        if(null != jsonObject)
        {
            try
            {
                result	=	jsonObject.getBoolean(toFind);
            }
            catch(Exception _exception)
            {
                Log.e("mce", LogFormatter.format("[getSpecificValueForKeyFromJSON] failed to find value in jsonObject " + _exception));
            }
        }

        return result;
    }



    /**
     * Works in two modes. With toSet true and no listeners active, it registers a listener for
     * every enabled provider with zero minimum time and distance and returns them. With toSet
     * false, it removes each listener in the given list and returns null; any other call does
     * nothing and returns null.
     */
    private List<LocationListener> requestLocationUpdates(final LocationManager locationManager, boolean toSet, List<LocationListener> liseners)
    {
        if(toSet && !isLocationListenersWorking)
        {
            List<LocationListener> result = null;
            // requestLocationUpdates without a Looper argument needs one on the calling thread.
            // Looper.prepare throws if the thread already has a Looper, so the caller's thread
            // must not have one.
            Looper.prepare();
            result = new ArrayList<LocationListener>();

            for(String provider: locationManager.getProviders(true))
            {
                LocationListener listener = new LocationListener()
                {

                    @Override
                    public void onLocationChanged(Location location)
                    {
                    }

                    @Override
                    public void onProviderDisabled(String s)
                    {
                        // A provider that is switched off removes its own listener from updates;
                        // the listener stays in the returned list.
                        locationManager.removeUpdates(this);
                    }

                    @Override
                    public void onProviderEnabled(String s)
                    {
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle)
                    {
                    }
                };
                result.add(listener);
                locationManager.requestLocationUpdates(provider, 0, 0, listener);
            };
            isLocationListenersWorking = true;
            return result;
        }
        else if(!toSet && liseners != null && liseners.size() > 0) {
            for (LocationListener o: liseners)
            {
                locationManager.removeUpdates(o);
            }
            return null;
        }
        return null;
    }



    /**
     * Turning on happens only when the adapter is off: it sets mBluetoothEnabledByTest and then
     * starts discovery once the handler reports success. Turning off cancels discovery first and
     * then asks the handler to disable the adapter. A device without an adapter is skipped in both
     * directions.
     */
    private void activateBluetooth(Context context, boolean _desiredState)
    {
        // From Android S on, both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted, or
        // bluetooth is skipped for both on and off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (PermissionHelper.checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                || PermissionHelper.checkPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED))
        {
            Log.e("mce", LogFormatter.format("[BatteryDrainer] (activateBluetooth) missing bluetooth permission, ignoring bluetooth"));
        }
        else
        {
            final BluetoothAdapter	mBluetoothAdapter	=	BluetoothAdapter.getDefaultAdapter();

            if(null != mBluetoothAdapter)
            {
                if(_desiredState)
                {
                    if(!mBluetoothAdapter.isEnabled())
                    {
                        // Set before the asynchronous request completes, so cleanup tries to turn
                        // Bluetooth off even if enabling is still pending or failed.
                        mBluetoothEnabledByTest = true;
                        BluetoothHandler.getInstance(context).setBluetoothState(true, new BluetoothHandler.BluetoothResultCallback()
                        {
                            @Override
                            public void onResult(boolean _value)
                            {
                                if(_value)
                                {
                                    mBluetoothAdapter.startDiscovery();
                                }
                                else
                                {
                                    Log.e("mce", LogFormatter.format("[BatteryDrainer] (activateBluetooth) Couldn't enable bluetooth"));
                                }
                            }
                        });

                    }
                }
                else
                {
                    mBluetoothAdapter.cancelDiscovery();

                    BluetoothHandler.getInstance(context).setBluetoothState(false, new BluetoothHandler.BluetoothResultCallback()
                    {
                        @Override
                        public void onResult(boolean _value)
                        {
                            if(!_value)
                            {
                                Log.e("mce", LogFormatter.format("[BatteryDrainer] (activateBluetooth) Couldn't disable bluetooth"));
                            }
                        }
                    });
                }
            }
        }
    }



    /**
     * Requires both the fine and the coarse location grant; it then fetches the system
     * LocationManager and stores the registered listeners in locationLiseners. Without the grants
     * it returns the passed manager unchanged.
     */
    private LocationManager activateGPS(Context context, LocationManager locationManager)
    {
        if (PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // permission has been granted, continue as usual
            locationManager		= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if(locationManager != null) {
                locationLiseners = requestLocationUpdates(locationManager, true, null);
            }
        }
        else
        {
            // permission is not granted
            Log.d("mce", LogFormatter.format("[BatteryDrainer] Location permission not granted"));
        }
        return locationManager;
    }



    /**
     * The flag is set whether or not the torch call succeeded, because toggleFlashAboveMarshmallow
     * swallows its own errors.
     */
    private void activateFlash(Context context)
    {
        toggleFlashAboveMarshmallow(true, context);
        mShouldToggleFlash = true;
    }



    /**
     * With the classic API, pattern {500, 500} means wait 500 ms, then vibrate 500 ms, and repeat
     * index 0 loops it until cancel. On Android O and later, the same timings with amplitude 255
     * for both entries go to VibrationWaveforms.createWaveform.
     */
    private void activateVibrator(Context context)
    {
        long[] pattern = {500, 500 };
        int[] amplitude = { 255, 255 };
        if (null == mVibrator)
        {
            // Kept in the field so cleanup cancels the same Vibrator that was started.
            mVibrator	=	(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (null != mVibrator)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                mVibrator.vibrate(VibrationWaveforms.createWaveform(pattern, amplitude));
            }
            else
            {
                mVibrator.vibrate(pattern, 0);
            }
        }
    }

    /**
     * Torch path for the legacy Camera API: it sets torch flash mode on mCamera and starts the
     * preview, attaching a SurfaceTexture first on LG devices. Nothing happens when deviceHasFlash
     * is false, and errors are only logged.
     */
    @SuppressWarnings("deprecation")
    private void CameraFlash5Under(Context context) {

        try {
            if (deviceHasFlash(context)) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
                if (Build.MANUFACTURER.equalsIgnoreCase("lge")) {
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                }
                mCamera.startPreview();
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[BatteryDrainer] Error starting flash under 5: " + e));
        }

    }



    /**
     * Reports a flash only when mCamera is open, its current flash mode is non-null, its supported
     * modes are more than just off, and the system declares the camera-flash feature.
     */
    @SuppressWarnings("deprecation")
    private boolean deviceHasFlash(Context context)
    {
        if(null == mCamera)
        {
            return false;
        }

        final Camera.Parameters params = mCamera.getParameters();
        if (params.getFlashMode() == null) {
            return false;
        }

        final List<String> supportedFlashModes = params.getSupportedFlashModes();
        // A list holding only FLASH_MODE_OFF counts as no usable flash.
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))
        {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }



    /**
     * Switches the rear torch through CameraManager.setTorchMode, looked up by reflection, after
     * checking FLASH_INFO_AVAILABLE on the rear camera. Every failure, including an access error
     * or a null flash field during unboxing, is only logged at debug level, so callers cannot tell
     * whether the switch worked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void toggleFlashAboveMarshmallow(boolean _desiredState, Context _context)
    {
        try
        {
            CameraManager cManager = (CameraManager) _context.getSystemService(Context.CAMERA_SERVICE);

            Method setTorchMode = cManager.getClass().getMethod("setTorchMode", String.class, boolean.class);

            // Null when no camera faces back; then nothing is switched and nothing is logged.
            String rearCameraId = getRearCameraId(_context);

            if(null != rearCameraId)
            {
                CameraCharacteristics cc = cManager.getCameraCharacteristics(rearCameraId);

                boolean hasFlash = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if(hasFlash)
                {
                    setTorchMode.invoke(cManager, rearCameraId, _desiredState);
                }
                else
                {
                    Log.d("mce", LogFormatter.format("[BatteryDrainer][toggleFlashAboveMarshmallow] Device doesn't have flash"));
                }
            }
        }
        catch(Exception _exception)
        {
            Log.d("mce", LogFormatter.format("[BatteryDrainer][toggleFlashAboveMarshmallow] Exception: " + _exception));
        }
    }



    /**
     * Returns the id of the first camera whose LENS_FACING is back, or null. A camera whose
     * characteristics cannot be read is skipped, while an error listing the ids ends the search
     * with null.
     */
    private String getRearCameraId(Context _context)
    {
        String result	=	null;

        CameraManager cManager =		(CameraManager) _context.getSystemService(Context.CAMERA_SERVICE);

        if(null != cManager)
        {
            try
            {
                for(final String _cid : cManager.getCameraIdList())
                {
                    CameraCharacteristics characteristics	=	null;

                    try
                    {
                        characteristics	=	cManager.getCameraCharacteristics(_cid);
                    }
                    catch(CameraAccessException _exception)
                    {
                        Log.e("mce", LogFormatter.format("[BatteryDrainer][getRearCameraId] Exception: " + _exception));
                    }

                    if(null != characteristics)
                    {
                        Integer	cOrientation	=	characteristics.get(CameraCharacteristics.LENS_FACING);

                        if(cOrientation != null)
                        {
                            if(cOrientation == CameraCharacteristics.LENS_FACING_BACK)
                            {
                                result	=	_cid;

                                break;
                            }
                        }
                    }
                }
            }
            catch(CameraAccessException _exception)
            {
                Log.e("mce", LogFormatter.format("[BatteryDrainer][getRearCameraId] Exception: " + _exception));
            }
        }

        return result;
    }



    /**
     * Starts one busy thread 100 ms later that spins until closeResources sets bIsTestFinish, then
     * shuts its own executor down in finally so the thread can end.
     */
    private void overloadCpu()
    {
        final ScheduledExecutorService cpuExecutor = Executors.newSingleThreadScheduledExecutor();
        cpuExecutor.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int	i	=	0;

                    // Traced from 0: i becomes 1, then 2, then the square root of 2 truncates to 1
                    // and the increment gives 2 again. So i cycles at 2, and the loop ends only
                    // when the flag is set.
                    while(!bIsTestFinish && i<9223372036854775807L)
                    {
                        if(i*i <= 9223372036854775807L)
                        {
                            i = (int)Math.sqrt(i);
                        }
                        i	+=	1;
                    }
                }
                catch(Exception _exception)
                {
                    Log.e("mce", LogFormatter.format("[BatteryDrainer] overloadCpu Exception: " + _exception));
                }
                finally
                {
                    cpuExecutor.shutdown();
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

}
