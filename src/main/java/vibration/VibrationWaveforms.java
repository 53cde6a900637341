package vibration;

import android.os.VibrationEffect;

/** Vibration patterns. */
public final class VibrationWaveforms {

    private VibrationWaveforms() {
    }

    /** The pattern played once: timings in ms with their amplitudes (0-255). */
    public static VibrationEffect createWaveform(long[] timings, int[] amplitudes) {
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }
}
