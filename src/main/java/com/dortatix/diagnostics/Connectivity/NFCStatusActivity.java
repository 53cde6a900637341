package com.dortatix.diagnostics.Connectivity;

import android.nfc.NfcAdapter;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Passes when NFC is switched on; a device without NFC is CANCELED. The state goes out as Extra.
 */
public class NFCStatusActivity extends GenericTestActivity {
    @Override
    protected int titleRes() { return R.string.nfc_status_header; }

    @Override
    protected int instructionsRes() { return R.string.nfc_status_instructions; }

    @Override
    protected String iconName() { return "iconconnectivity.svg"; }

    @Override
    protected int defaultTimeout() { return 10; }

    @Override
    protected void startTest() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (adapter == null) {
            cancelTest("Hardware isn't available");
            return;
        }
        m_extra = adapter.isEnabled() ? "on" : "off";
        TestDone(adapter.isEnabled(), false);
    }
}
