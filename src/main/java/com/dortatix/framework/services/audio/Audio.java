/*
 * Runs the "audio" IPC service: tone playback, stream volume, headphone detection, ringer mode,
 * vibrator presence and microphone position, each answered through a Promise. An AudioSource code
 * picks the Android stream for every volume and tone call. Tone playback first sets the stream
 * volume by percent and then hands the work to ToneHandler. The tone and headphone-listening calls
 * keep their promise open and end it when a "stop" notification arrives on that promise.
 */
package com.dortatix.framework.services.audio;

import logging.LogFormatter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MicrophoneInfo;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.audio.helpers.ToneHandler;
import com.dortatix.framework.services.device.helpers.PermissionManager;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import promise.Promise;
import promise.TriggerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends Service {
    /**
     * EARPIECE (0) maps to STREAM_VOICE_CALL; LOUDSPEAKER, HEADPHONES, UNKNOWN and any other value
     * map to STREAM_MUSIC.
     */
    public static int getStreamTypeForAudioSource(int audioSource) {
        return audioSource == AudioSource.EARPIECE ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    @Override
    public void setServiceName() {
        mServiceName = "audio";
    }


    @Override
    public void setServiceMethodsMap() {
        mServiceMethodsMap.put(IPC.protocol.request.PLAY_TONE_EARPIECE, "playToneEarpiece");
        mServiceMethodsMap.put(IPC.protocol.request.GET_DEVICE_VOLUME_BY_LEVEL, "getDeviceVolumeByLevel");
        mServiceMethodsMap.put(IPC.protocol.request.GET_DEVICE_VOLUME_BY_PERCENT, "getDeviceVolumeByPercent");
        mServiceMethodsMap.put(IPC.protocol.request.SET_DEVICE_VOLUME_BY_LEVEL, "setDeviceVolumeByLevel");
        mServiceMethodsMap.put(IPC.protocol.request.SET_DEVICE_VOLUME_BY_PERCENT, "setDeviceVolumeByPercent");
        mServiceMethodsMap.put(IPC.protocol.request.PLAY_TONE_LOUDSPEAKER, "playToneLoudspeaker");
        mServiceMethodsMap.put(IPC.protocol.request.IS_HEADPHONES_CONNECTED, "isHeadphoneConnected");
        mServiceMethodsMap.put(IPC.protocol.request.LISTEN_TO_HEADPHONE_STATE, "listenToHeadphonesStateChanges");
        mServiceMethodsMap.put(IPC.protocol.request.IS_SILENT_SWITCH_ON, "isSilentSwitchOn");
        mServiceMethodsMap.put(IPC.protocol.request.IS_VIBRATOR_AVAILABLE, "isVibratorAvailable");
        mServiceMethodsMap.put(IPC.protocol.request.GET_RINGER_MODE, "getRingerMode");
        mServiceMethodsMap.put(IPC.protocol.request.GET_MICROPHONE_LOCATION, "getMicrophoneLocation");

        // Each method's name and type arrays line up by position with its Java parameters. For
        // example, setDeviceVolumeByLevel takes a double level and then an int source.
        mNativeMethodParamNames.put("playToneEarpiece", new String[]{"params"});
        mNativeMethodParamNames.put("getDeviceVolumeByLevel", new String[]{"audioSource"});
        mNativeMethodParamNames.put("getDeviceVolumeByPercent", new String[]{"audioSource"});
        mNativeMethodParamNames.put("setDeviceVolumeByLevel", new String[]{"volumeLevelToSet", "audioSource"});
        mNativeMethodParamNames.put("setDeviceVolumeByPercent", new String[]{"volumeLevelToSet", "audioSource"});
        mNativeMethodParamNames.put("playToneLoudspeaker", new String[]{"params"});
        mNativeMethodParamNames.put("isHeadphoneConnected", new String[]{});
        mNativeMethodParamNames.put("listenToHeadphonesStateChanges", new String[]{"durationMs"});
        mNativeMethodParamNames.put("isSilentSwitchOn", new String[]{});
        mNativeMethodParamNames.put("isVibratorAvailable", new String[]{});
        mNativeMethodParamNames.put("getRingerMode", new String[]{});
        mNativeMethodParamNames.put("getMicrophoneLocation", new String[]{});

        this.mNativeMethodParamTypes.put("playToneEarpiece", new Class[]{JSONObject.class});
        this.mNativeMethodParamTypes.put("getDeviceVolumeByLevel", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("getDeviceVolumeByPercent", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("setDeviceVolumeByLevel", new Class[]{double.class, int.class});
        this.mNativeMethodParamTypes.put("setDeviceVolumeByPercent", new Class[]{int.class, int.class});
        this.mNativeMethodParamTypes.put("playToneLoudspeaker", new Class[]{JSONObject.class});
        this.mNativeMethodParamTypes.put("isHeadphoneConnected", new Class[]{});
        this.mNativeMethodParamTypes.put("listenToHeadphonesStateChanges", new Class[]{int.class});
        this.mNativeMethodParamTypes.put("isSilentSwitchOn", new Class[]{});
        this.mNativeMethodParamTypes.put("isVibratorAvailable", new Class[]{});
        this.mNativeMethodParamTypes.put("getRingerMode", new Class[]{});
        this.mNativeMethodParamTypes.put("getMicrophoneLocation", new Class[]{});
    }

    public Promise playToneEarpiece(JSONObject toneParamsJson) {
        return playTone(toneParamsJson, AudioSource.EARPIECE);
    }

    public Promise playToneLoudspeaker(JSONObject toneParamsJson) {
        return playTone(toneParamsJson, AudioSource.LOUDSPEAKER);
    }

    public Promise getDeviceVolumeByLevel(int audioSource) {
        Promise promise = new Promise();

        int type = getStreamTypeForAudioSource(audioSource);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // The raw stream index, from 0 to the stream's maximum, not a percentage; -1 below
            // means no AudioManager.
            int level = am.getStreamVolume(type);
            promise.resolve(level);
        } else {
            promise.resolve(-1);
        }
        return promise;
    }

    public Promise getDeviceVolumeByPercent(int audioSource) {
        Promise promise = new Promise();

        int type = getStreamTypeForAudioSource(audioSource);
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            double volumeCurrentValue = am.getStreamVolume(type);
            double volumeMaxValue = am.getStreamMaxVolume(type);
            // The division is done in doubles, so 7 of a maximum 15 gives 46.67 rather than a
            // truncated integer.
            double volumeCurrentLevel = volumeCurrentValue * 100.0 / volumeMaxValue;
            promise.resolve(volumeCurrentLevel);
        } else {
            promise.resolve(-1);
        }
        return promise;
    }

    public Promise setDeviceVolumeByLevel(double volumeLevelToSet, int audioSource) {
        Promise promise = new Promise();

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            int type = getStreamTypeForAudioSource(audioSource);
            double currLevel = am.getStreamVolume(type);
            // The cast truncates, so a requested 7.9 sets level 7.
            if (currLevel != volumeLevelToSet) {
                am.setStreamVolume(type, (int) volumeLevelToSet, 0);
            }
            // The speakerphone is switched on only for LOUDSPEAKER and off for every other source,
            // even when the volume was left unchanged.
            am.setSpeakerphoneOn(audioSource == AudioSource.LOUDSPEAKER);
        }
        // Resolves null in every case, including when no AudioManager was found.
        promise.resolve(null);
        return promise;
    }

    public Promise setDeviceVolumeByPercent(int volumePercentToSet, int audioSource) {
        Promise promise = new Promise();

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            int type = getStreamTypeForAudioSource(audioSource);
            // Unlike the level variant, the speakerphone is set before the volume is read and
            // changed.
            am.setSpeakerphoneOn(audioSource == AudioSource.LOUDSPEAKER);
            double currPercentage = am.getStreamVolume(type);
            double streamMaxVolume = am.getStreamMaxVolume(type);
            double currLevel = currPercentage * 100.0 / streamMaxVolume;
            if (currLevel != volumePercentToSet) {
                // For example, 50 percent of a maximum of 15 is 7.5, truncated to 7. The current 7
                // of 15 reads as 46.67 percent, which differs from 50, so the same level 7 is set
                // again.
                am.setStreamVolume(type, (int) ((((double) volumePercentToSet) * streamMaxVolume) / 100.0), 0);
            }
        }
        promise.resolve(null);
        return promise;
    }


    public Promise isHeadphoneConnected() {
        Promise promise = new Promise();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Scans input and output devices and resolves true at the first wired, USB headset or
            // USB accessory device; otherwise it falls through to false.
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo audioDeviceInfo : audioDevices) {
                if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                        audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                    promise.resolve(true);
                    return promise;
                }
            }
        }
        promise.resolve(false);
        return promise;
    }


    /**
     * A negative duration schedules no timeout, so listening lasts until a "stop" notification
     * arrives.
     */
    public Promise listenToHeadphonesStateChanges(int durationInMilliseconds) {
        final Promise promise = new Promise();
        final BroadcastReceiver headphonesListener = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean headsetPlugged = false;
                boolean headsetSupportsMic = false;


                try {

                    // Missing extras default to 0, which reads as unplugged with no microphone.
                    int headState = intent.getIntExtra("state", 0);
                    headsetPlugged = (headState == 1);
                    headsetSupportsMic = (intent.getIntExtra("microphone", 0) == 1);
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[Audio] (listenToHeadphonesStateChanges) Exception try to obtain headset state: " + e));
                    headsetSupportsMic = false;
                }

                // ignore plugged USB headset events that report no microphone
                try {
                    String portName = intent.getStringExtra("portName");
                    // The port name is lower-cased, so "USB" and "usb" both match and that event
                    // is dropped without an emit.
                    if (portName != null && portName.toLowerCase().contains("usb") && headsetPlugged && !headsetSupportsMic) {
                        return;
                    }
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[Audio] (listenToHeadphonesStateChanges) Exception try to obtain headset portName: " + e));
                }
                try {
                    // Emits
                    // {"name":"headphoneStateChanged","data":{"isHeadsetPlugged":..,"isHeadsetSupportsMic":..}}
                    // once per broadcast and leaves the promise open.
                    promise.emit(new JSONObject().put("name", "headphoneStateChanged").put("data", new JSONObject().put("isHeadsetPlugged", headsetPlugged).put("isHeadsetSupportsMic", headsetSupportsMic)));
                } catch (JSONException e) {
                    Log.e("mce", LogFormatter.format("[Audio] (listenToHeadphonesStateChanges) failed to post event: " + e));
                }
            }
        };

        // The receiver is registered before the timer starts, so events count from the moment of
        // the call.
        mContext.registerReceiver(headphonesListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // The executor is created even when no timeout is scheduled.
        final ScheduledExecutorService testTimer = Executors.newSingleThreadScheduledExecutor();
        if (durationInMilliseconds > -1) {
            testTimer.schedule(new Runnable() {
                public void run() {
                    testTimer.shutdown();
                    try {
                        // If "stop" already unregistered the receiver, this throws
                        // IllegalArgumentException, which is caught and logged before resolve, so
                        // the promise is not resolved a second time here.
                        mContext.unregisterReceiver(headphonesListener);
                        promise.resolve(null);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[Audio] (listenToHeadphonesStateChanges) failed to report timeout " + e));
                    }
                }
            }, durationInMilliseconds, TimeUnit.MILLISECONDS);
        }
        // stop listening immediately if requested
        promise.addListener(new TriggerListener() {
            @Override
            public void onTrigger(Object data) {
                try {
                    // Expects data shaped {"notification":{"name":"stop"}}. Other names are
                    // ignored, and a differently shaped payload is only logged.
                    JSONObject notification = ((JSONObject) data).getJSONObject("notification");
                    String command = notification.getString("name");
                    if (command.equals("stop")) {

                        if (testTimer != null) {
                            // shutdownNow cancels the pending timeout, so its unregister and
                            // resolve do not run.
                            testTimer.shutdownNow();
                        }
                        mContext.unregisterReceiver(headphonesListener);
                        promise.resolve(null);
                    }
                } catch (JSONException e) {
                    Log.e("mce", LogFormatter.format("[Audio] (listenToHeadphonesStateChanges) (onTrigger) Exception " + e));
                }
            }
        });
        return promise;
    }

    /**
     * volumeLevel is a percentage, passed to setDeviceVolumeByPercent. If a key is missing, the
     * promise is rejected and the fields not yet read stay 0, yet the method still goes on to set
     * the volume and build the handler.
     */
    public Promise playTone(JSONObject toneJson, int audioSource) {
        Promise promise = new Promise();
        int volumeLevel = 0;
        int frequency = 0;
        int duration = 0;
        final int sampleRate = 44100;

        try {
            volumeLevel = toneJson.getInt("volumeLevel");
            frequency = toneJson.getInt("frequency");
            duration = toneJson.getInt("duration");
        } catch (Exception e) {
            LogFormatter.logErrorAndReject("[playTone] failed to get values from json " + e, new Object[0], "mce", promise, null);
        }
        // Setting the volume also sets the speakerphone for the source, and both happen before
        // ToneHandler is built.
        setDeviceVolumeByPercent(volumeLevel, audioSource);
        int streamType = getStreamTypeForAudioSource(audioSource);
        // ToneHandler receives the same promise that this method returns and that the stop
        // listener resolves.
        final ToneHandler toneHandler = new ToneHandler(mContext, true, promise, frequency, duration, sampleRate, streamType);

        promise.addListener(new TriggerListener() {
            @Override
            public void onTrigger(Object data) {
                try {
                    JSONObject notification = ((JSONObject) data).getJSONObject("notification");
                    String command = notification.getString("name");
                    if (command.equals("stop")) {

                        toneHandler.stop();
                        // The handler is stopped before the promise resolves.
                        promise.resolve(null);
                    }
                } catch (JSONException e) {
                    Log.d("mce", LogFormatter.format("[playTone] Exception (onTrigger): " + e));
                }
            }
        });

        return promise;
    }

    public Promise setRingerMode(int ringerMode) {
        // Only the silent, normal and vibrate modes are accepted; any other value rejects with
        // "missingParams" and never touches the AudioManager.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_NORMAL && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
            return Promise.rejected("missingParams");
        }
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(ringerMode);
        // Resolves true only if reading the mode back gives the value just requested.
        return Promise.resolved(audio.getRingerMode() == ringerMode);
    }

    public Promise getRingerMode() {
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return Promise.resolved(audio.getRingerMode());
    }

    public Promise isSilentSwitchOn() {
        // Reads the value straight from getRingerMode's promise, which is built already resolved
        // with an Integer.
        return Promise.resolved(((Integer) getRingerMode().getValue()).intValue() == AudioManager.RINGER_MODE_SILENT);
    }

    public Promise isVibratorAvailable() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // False when either the vibrator service or the vibrator hardware is missing.
        return Promise.resolved(vibrator != null && vibrator.hasVibrator());
    }

    public Promise getMicrophoneLocation() {
        Promise promise = new Promise();
        try {
            // The permission is checked first, so the AudioRecord below is never built without it.
            if (!PermissionManager.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
                Log.w("mce", LogFormatter.format("[Audio] (getMicrophoneLocation) Missing microphone permission"));
                promise.reject("missingPermission");
                return promise;
            }

            int androidVersion = Build.VERSION.SDK_INT;
            // getActiveMicrophones and MicrophoneInfo need API level 28 (P); older devices reject
            // with "notSupported".
            if (androidVersion >= Build.VERSION_CODES.P) {
                // A default-built recorder is queried and released in the finally block, even if
                // the query throws.
                AudioRecord record = new AudioRecord.Builder().build();
                List<MicrophoneInfo> microphones;
                try {
                    microphones = record.getActiveMicrophones();
                } finally {
                    record.release();
                }
                // Only the first active microphone is reported. An empty list throws
                // IndexOutOfBoundsException, which the outer catch turns into a rejection.
                MicrophoneInfo mic = microphones.get(0);
                MicrophoneInfo.Coordinate3F position = mic.getPosition();
                // This is a value comparison with the platform's POSITION_UNKNOWN constant.
                if (MicrophoneInfo.POSITION_UNKNOWN.equals(position)) {
                    Log.w("mce", LogFormatter.format("[Audio] (getMicrophoneLocation) Received Unknown position for current device"));
                    promise.reject("notSupported");
                    return promise;
                }

                // Resolves {"x":..,"y":..,"z":..} with the microphone's float coordinates.
                JSONObject res = new JSONObject();
                res.put("x", position.x);
                res.put("y", position.y);
                res.put("z", position.z);

                promise.resolve(res);
            } else {
                Log.e("mce", LogFormatter.format("[Audio] (getMicrophoneLocation) Call requires API level " + Build.VERSION_CODES.P + " (current device's API is " + androidVersion + ")"));
                promise.reject("notSupported");
            }
        } catch (Exception e) {
            // Catches any failure, including JSONException from the puts above, and rejects the
            // promise.
            LogFormatter.logErrorAndReject("[Audio] (getMicrophoneLocation) Exception " + e, new Object[0], "mce", promise, null);
        }
        return promise;
    }

    /**
     * Integer source codes passed in over IPC. Only EARPIECE and LOUDSPEAKER are tested in this
     * class, so HEADPHONES and UNKNOWN behave like any non-earpiece, non-loudspeaker source.
     */
    public static class AudioSource {
        public static int EARPIECE = 0;
        public static int LOUDSPEAKER = 1;
        public static int HEADPHONES = 2;
        public static int UNKNOWN = -1;
    }
}
