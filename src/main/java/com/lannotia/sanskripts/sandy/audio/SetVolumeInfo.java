/*
 * Sets the volume of six sound channels from the input levels and reports, per channel, whether
 * the audio service accepted the change. Each setSoundVolume call is judged on its own, so a
 * failing channel does not stop the later ones. The method returns 200 in every case, and success
 * or failure shows only through the six flags.
 */
package com.lannotia.sanskripts.sandy.audio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IAudio;
import com.lannotia.sandy.sandbag.diag.SoundControlType;

public class SetVolumeInfo
{
    public class Out
    {
        /**
         * Each flag stays false unless the matching setSoundVolume call returns exactly 200.
         */
        public boolean isAlarmVolumeSet = false;
        public boolean isCallVolumeSet = false;
        public boolean isRingerVolumeSet = false;
        public boolean isMediaVolumeSet = false;
        public boolean isNotificationVolumeSet = false;
        public boolean isSystemVolumeSet = false;
    }

    public class In
    {
        /**
         * Levels are passed unchanged as ints to setSoundVolume, and all of them default to 0 when
         * the caller sets nothing.
         */
        public int alarmVolume = 0;
        public int callVolume = 0;
        public int ringerVolume = 0;
        public int mediaVolume = 0;
        public int notificationVolume = 0;
        public int systemVolume = 0;
    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        if (context.isDebugEnabled())
        {
            // Debug mode draws each flag from the runtime context's math helper without touching
            // the audio service.
            output.isAlarmVolumeSet = context.getMath().getRandomBool();
            output.isCallVolumeSet = context.getMath().getRandomBool();
            output.isRingerVolumeSet = context.getMath().getRandomBool();
            output.isMediaVolumeSet = context.getMath().getRandomBool();
            output.isNotificationVolumeSet = context.getMath().getRandomBool();
            output.isSystemVolumeSet = context.getMath().getRandomBool();
        }
        else
        {
            // One audio service instance handles all six calls in the order alarm, call, ringer,
            // media, notification, system.
            IAudio audio = context.getDiagnostics().getAudio();

            //TODO: compare to some tolerance?
            SResultValue rslt = audio.setSoundVolume(SoundControlType.Alarm, input.alarmVolume);
            // A status such as 500 for the alarm leaves isAlarmVolumeSet false, and the call
            // volume is still attempted next.
            if (rslt.status == 200)
                output.isAlarmVolumeSet = true;


            rslt = audio.setSoundVolume(SoundControlType.Call, input.callVolume);
            if (rslt.status == 200)
                output.isCallVolumeSet = true;

            // The ringer input maps to SoundControlType.Ringtone, the same channel GetVolumeInfo
            // reads for its mute state.
            rslt = audio.setSoundVolume(SoundControlType.Ringtone, input.ringerVolume);
            if (rslt.status == 200)
                output.isRingerVolumeSet = true;

            rslt = audio.setSoundVolume(SoundControlType.Media, input.mediaVolume);
            if (rslt.status == 200)
                output.isMediaVolumeSet = true;

            rslt = audio.setSoundVolume(SoundControlType.Notifications, input.notificationVolume);
            if (rslt.status == 200)
                output.isNotificationVolumeSet = true;

            rslt = audio.setSoundVolume(SoundControlType.System, input.systemVolume);
            if (rslt.status == 200)
                output.isSystemVolumeSet = true;

        }

        // The fixed 200 means the request ran, not that every volume was applied.
        return 200;
    }
}
