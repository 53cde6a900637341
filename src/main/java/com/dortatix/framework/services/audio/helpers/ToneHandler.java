package com.dortatix.framework.services.audio.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import logging.LogFormatter;
import promise.Promise;

/**
 * Plays a sine tone of the given frequency on a stream type, starting at once: one period of
 * durationMs, repeated while repeat is set, until stop(). A tone that ends by itself resolves the
 * promise; a failure to play rejects it.
 */
public class ToneHandler {

    private final Thread player;
    private volatile boolean stopped = false;

    public ToneHandler(Context context, final boolean repeat, final Promise promise, final int frequency,
                       final int durationMs, final int sampleRate, final int streamType) {
        player = new Thread(new Runnable() {
            @Override
            public void run() {
                play(repeat, promise, frequency, durationMs, sampleRate, streamType);
            }
        }, "ToneHandler");
        player.start();
    }

    private void play(boolean repeat, Promise promise, int frequency, int durationMs, int sampleRate, int streamType) {
        int frames = (int) ((long) sampleRate * Math.max(durationMs, 0) / 1000);
        if (frames == 0 || frequency <= 0) {
            promise.reject("missingParams");
            return;
        }
        short[] samples = new short[frames];
        for (int i = 0; i < frames; i++) {
            samples[i] = (short) (Math.sin(2 * Math.PI * frequency * i / sampleRate) * Short.MAX_VALUE);
        }
        AudioTrack track = null;
        try {
            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            track.play();
            do {
                int offset = 0;
                while (offset < frames && !stopped) {
                    int written = track.write(samples, offset, Math.min(4096, frames - offset));
                    if (written < 0) {
                        throw new IllegalStateException("AudioTrack.write returned " + written);
                    }
                    offset += written;
                }
            } while (repeat && !stopped);
            track.stop();
            if (!stopped) {
                promise.resolve(null);
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[ToneHandler] (play) Exception: " + e));
            promise.reject(String.valueOf(e));
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    public void stop() {
        stopped = true;
    }
}
