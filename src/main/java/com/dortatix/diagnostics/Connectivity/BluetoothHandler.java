package com.dortatix.diagnostics.Connectivity;

import logging.LogFormatter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

/**
 * Turns Bluetooth on or off and tells the caller, from another thread, whether the adapter reached
 * that state within a few seconds. Callers may block on the answer.
 */
public class BluetoothHandler {
    public interface BluetoothResultCallback {
        void onResult(boolean success);
    }

    private static final long WAIT_MS = 5000;
    private static BluetoothHandler m_instance;
    private final Context m_context;

    private BluetoothHandler(Context context) {
        m_context = context.getApplicationContext();
    }

    public static synchronized BluetoothHandler getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new BluetoothHandler(context);
        }
        return m_instance;
    }

    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void setBluetoothState(final boolean enable, final BluetoothResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    BluetoothAdapter adapter = getAdapter();
                    if (adapter != null) {
                        if (adapter.isEnabled() != enable) {
                            if (enable) {
                                adapter.enable();
                            } else {
                                adapter.disable();
                            }
                        }
                        long end = System.currentTimeMillis() + WAIT_MS;
                        while (adapter.isEnabled() != enable && System.currentTimeMillis() < end) {
                            Thread.sleep(100);
                        }
                        success = adapter.isEnabled() == enable;
                    }
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[BluetoothHandler] (setBluetoothState) Exception: " + e));
                }
                callback.onResult(success);
            }
        }).start();
    }
}
