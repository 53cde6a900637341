package com.dortatix.diagnostics.AudioTests;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;

/**
 * Records testParam01 seconds (3) from the main microphone, or from the second one (the
 * camcorder's) when started with the "secondMic" extra, and passes when the loudest sample
 * reaches testParam02 (1000 of 32767): the user speaks or blows into it. The peak goes out as
 * Extra.
 */
public class MicrophoneTest extends GenericTestActivity {
    private static final int RATE = 16000;
    private Thread m_recorder;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 3;
        m_testParam2 = 1000;
    }

    @Override
    protected int titleRes() {
        return getIntent().getBooleanExtra("secondMic", false) ? R.string.microphone_test_header2 : R.string.microphone_test_header;
    }

    @Override
    protected int instructionsRes() { return R.string.microphone_test_instructions; }

    @Override
    protected String iconName() { return "iconaudio.svg"; }

    @Override
    protected int defaultTimeout() { return 20; }

    @Override
    protected void startTest() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            cancelTest("Missing Permission");
            return;
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            cancelTest("Hardware isn't available");
            return;
        }
        final int source = getIntent().getBooleanExtra("secondMic", false)
                ? MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.MIC;
        final int seconds = intParam("testParam01", 3);
        final int threshold = intParam("testParam02", 1000);
        m_recorder = new Thread(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                int bufferSize = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), RATE / 10);
                AudioRecord record = new AudioRecord(source, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                int peak = 0;
                try {
                    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                        cancelTest("Hardware isn't available");
                        return;
                    }
                    record.startRecording();
                    short[] buffer = new short[bufferSize];
                    long samples = 0;
                    while (samples < (long) RATE * seconds && peak < threshold && !Thread.currentThread().isInterrupted()) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            break;
                        }
                        samples += read;
                        for (int i = 0; i < read; i++) {
                            peak = Math.max(peak, Math.abs((int) buffer[i]));
                        }
                    }
                } finally {
                    record.release();
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                m_extra = String.valueOf(peak);
                TestDone(peak >= threshold, false);
            }
        });
        m_recorder.start();
    }

    @Override
    protected void stopTest() {
        if (m_recorder != null) {
            m_recorder.interrupt();
        }
    }
}
