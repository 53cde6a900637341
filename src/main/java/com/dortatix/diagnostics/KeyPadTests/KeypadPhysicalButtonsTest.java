package com.dortatix.diagnostics.KeyPadTests;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Passes once each physical key named in testParam01 ("VOLUME_UP:VOLUME_DOWN", KeyEvent names
 * without "KEYCODE_") was pressed. The screen shows the keys still to press.
 */
public class KeypadPhysicalButtonsTest extends GenericTestActivity {
    /** The keys still to press, by key code, with their names as the parameter gives them. */
    private final Map<Integer, String> m_remaining = new LinkedHashMap<>();

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = "VOLUME_UP:VOLUME_DOWN";
    }

    @Override
    protected int titleRes() { return R.string.keypad_buttons_header; }

    @Override
    protected int instructionsRes() { return R.string.keypad_buttons_instructions; }

    @Override
    protected String iconName() { return "iconkeypad.svg"; }

    @Override
    protected int defaultTimeout() { return 30; }

    @Override
    protected void startTest() {
        m_remaining.clear();
        for (String name : stringParam("testParam01", "VOLUME_UP:VOLUME_DOWN").split(":")) {
            int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + name.trim());
            if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
                m_remaining.put(keyCode, name.trim());
            }
        }
        if (m_remaining.isEmpty()) {
            cancelTest("Wrong parameters");
            return;
        }
        showRemaining();
    }

    private void showRemaining() {
        StringBuilder keys = new StringBuilder();
        for (String name : m_remaining.values()) {
            keys.append(keys.length() > 0 ? ", " : "").append(name);
        }
        ((TextView) findViewById(R.id.generic_recording_timer)).setText(keys);
        // On a timeout the keys never pressed go out as Extra.
        m_extra = keys.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (m_remaining.remove(keyCode) != null) {
            showRemaining();
            if (m_remaining.isEmpty()) {
                m_extra = null;
                TestDone(true, false);
            }
        }
        // The keys are the test's: volume keys change no volume while it runs.
        return true;
    }
}
