package com.dortatix.diagnostics.Connectivity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Switches Bluetooth on (when it is off) and passes when the adapter comes up; the adapter is put
 * back in the state it had. The adapter's name goes out as Extra.
 */
public class BluetoothTest extends GenericTestActivity {
    private BluetoothAdapter m_adapter;
    private boolean m_bWasEnabled = true;

    @Override
    protected int titleRes() { return R.string.bluetooth_header; }

    @Override
    protected int instructionsRes() { return R.string.bluetooth_instructions; }

    @Override
    protected String iconName() { return "iconconnectivity.svg"; }

    @Override
    protected int defaultTimeout() { return 20; }

    @Override
    protected void startTest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            cancelTest("Missing Permission");
            return;
        }
        final BluetoothHandler handler = BluetoothHandler.getInstance(this);
        m_adapter = handler.getAdapter();
        if (m_adapter == null) {
            cancelTest("Hardware isn't available");
            return;
        }
        m_bWasEnabled = m_adapter.isEnabled();
        handler.setBluetoothState(true, new BluetoothHandler.BluetoothResultCallback() {
            @Override
            public void onResult(boolean success) {
                m_extra = success ? m_adapter.getName() : null;
                TestDone(success, false);
            }
        });
    }

    @Override
    protected void stopTest() {
        if (m_adapter != null && !m_bWasEnabled) {
            BluetoothHandler.getInstance(this).setBluetoothState(false, new BluetoothHandler.BluetoothResultCallback() {
                @Override
                public void onResult(boolean success) {
                }
            });
        }
    }
}
