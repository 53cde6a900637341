/*
 * Collects mute and vibrate flags, the current level and the accepted value list for six sound
 * channels, and the audio output source, into one output object. In debug mode it fills these with
 * random values from SecureRandom instead of reading the device. Otherwise it reads each channel
 * from the diagnostics audio service. A missing audio service yields status 404, and every other
 * path returns 200 because the statuses inside the individual audio results are not examined.
 */
package com.lannotia.sanskripts.sandy.audio;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.SoundControlType;
import com.lannotia.sandy.sandbag.string;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

public class GetVolumeInfo
{
    public class Out
    {
        /**
         * In run this is taken from the ringtone channel's mute state.
         */
        public boolean isMuted;
        public boolean isVibrate;

        // Alarm
        public Double alarmVolume;
        /**
         * This holds the values the alarm channel accepts; each Values array pairs with the scalar
         * volume of the same channel.
         */
        public DataArray<Double> alarmVolumeValues;

        // Call
        public Double callVolume;
        public DataArray<Double> callVolumeValues;

        // Ringer
        public Double ringerVolume;
        public DataArray<Double> ringerVolumeValues;

        // Media
        public Double mediaVolume;
        public DataArray<Double> mediaVolumeValues;

        // Notifications
        public Double notificationVolume;
        public DataArray<Double> notificationVolumeValues;

        // System
        public Double systemVolume;
        public DataArray<Double> systemVolumeValues;

        // Output source
        public string outputSource;

        /**
         * Only outputSource gets a value here; the other reference fields stay null until run
         * assigns them, and debug mode never sets outputSource.
         */
        public Out()
        {
            outputSource = new string();
        }
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        if (context.isDebugEnabled())
        {
            SecureRandom rnd = new SecureRandom();

            // Each flag is true with roughly even odds, since nextDouble is uniform on [0, 1).
            output.isMuted = (rnd.nextDouble() > 0.5);
            output.isVibrate = (rnd.nextDouble() > 0.5);

            // One list holding 1.0 and 10.0 is handed to the value arrays of all six channels.
            ArrayList<Double> vals = new ArrayList<Double>(Arrays.asList(1d, 10d));

            // Alarm
            output.alarmVolumeValues = new DataArray<Double>(vals);
            // nextInt(10) yields a whole number from 0 to 9, boxed as a Double; for example 7
            // becomes 7.0.
            output.alarmVolume = new Double(rnd.nextInt(10));

            // Call
            output.callVolumeValues = new DataArray<Double>(vals);
            output.callVolume = new Double(rnd.nextInt(10));

            // Ringer
            output.ringerVolumeValues = new DataArray<Double>(vals);
            output.ringerVolume = new Double(rnd.nextInt(10));

            // Media
            output.mediaVolumeValues = new DataArray<Double>(vals);
            output.mediaVolume = new Double(rnd.nextInt(10));

            // Notifications
            output.notificationVolumeValues = new DataArray<Double>(vals);
            output.notificationVolume = new Double(rnd.nextInt(10));

            // System
            output.systemVolumeValues = new DataArray<Double>(vals);
            output.systemVolume = new Double(rnd.nextInt(10));
        }
        else
        {
            // The service is fetched once and reused for every read below; if it is null, all
            // reads are skipped and the status becomes 404.
            IAudio audio = context.getDiagnostics().getAudio();
            if (audio != null)
            {
                // Only the value of each result is used, so an individual read failure does not
                // change the returned status.
                output.isMuted = audio.isSoundMuted(SoundControlType.Ringtone).value;   //TODO: Am I getting the right muted state?
                output.isVibrate = audio.isVibrateEnabled().value;

                // Each channel takes two calls keyed by the same SoundControlType: the numeric
                // value list first, then the current level.
                output.alarmVolumeValues = audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Alarm).value;
                output.alarmVolume = audio.getSoundVolume(SoundControlType.Alarm).value;

                output.callVolumeValues = audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Call).value;
                output.callVolume = audio.getSoundVolume(SoundControlType.Call).value;

                output.ringerVolumeValues = audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Ringtone).value;
                output.ringerVolume = audio.getSoundVolume(SoundControlType.Ringtone).value;

                output.mediaVolumeValues = audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Media).value;
                output.mediaVolume = audio.getSoundVolume(SoundControlType.Media).value;

                output.notificationVolumeValues = audio.getSoundVolumeValuesAsNumericArray(SoundControlType.Notifications).value;
                output.notificationVolume = audio.getSoundVolume(SoundControlType.Notifications).value;

                output.systemVolumeValues = audio.getSoundVolumeValuesAsNumericArray(SoundControlType.System).value;
                output.systemVolume = audio.getSoundVolume(SoundControlType.System).value;

                // The output source is read last and replaces the string made in the constructor.
                output.outputSource = audio.getOutputSource().value;
            }
            else
            {
                status = 404;
            }
        }
        return status;
    }
}
