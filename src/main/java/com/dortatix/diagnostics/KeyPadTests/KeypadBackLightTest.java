package com.dortatix.diagnostics.KeyPadTests;

import android.view.WindowManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Lights the keypad's backlight at full for this screen, then asks the user whether the keys lit
 * up.
 */
public class KeypadBackLightTest extends GenericTestActivity {
    @Override
    protected int titleRes() { return R.string.keypad_backlight_header; }

    @Override
    protected int instructionsRes() { return R.string.keypad_backlight_instructions; }

    @Override
    protected String iconName() { return "iconkeypad.svg"; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        setButtonBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
        askPassFail();
    }

    @Override
    protected void stopTest() {
        setButtonBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setButtonBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.buttonBrightness = brightness;
        getWindow().setAttributes(params);
    }
}
