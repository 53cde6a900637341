package com.dortatix.diagnostics.Connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Scans for Wi-Fi networks and passes when at least testParam01 (1) are found. Wi-Fi must be on;
 * the number found goes out as Extra.
 */
public class WifiDetectionTest extends GenericTestActivity {
    private WifiManager m_wifi;
    private boolean m_bRegistered = false;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkResults();
        }
    };

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 1;
    }

    @Override
    protected int titleRes() { return R.string.wifi_detection_header; }

    @Override
    protected int instructionsRes() { return R.string.wifi_detection_instructions; }

    @Override
    protected String iconName() { return "iconconnectivity.svg"; }

    @Override
    protected int defaultTimeout() { return 30; }

    @Override
    protected void startTest() {
        m_wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (m_wifi == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            cancelTest("Hardware isn't available");
            return;
        }
        if (!m_wifi.isWifiEnabled()) {
            m_extra = "wifiDisabled";
            TestDone(false, false);
            return;
        }
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        m_bRegistered = true;
        // Results of an earlier scan count too; a new scan reports through the receiver.
        if (!checkResults()) {
            m_wifi.startScan();
        }
    }

    private boolean checkResults() {
        int found = m_wifi.getScanResults().size();
        m_extra = String.valueOf(found);
        if (found >= intParam("testParam01", 1)) {
            TestDone(true, false);
            return true;
        }
        return false;
    }

    @Override
    protected void stopTest() {
        if (m_bRegistered) {
            m_bRegistered = false;
            unregisterReceiver(scanReceiver);
        }
    }
}
