package com.dortatix.diagnostics.DisplayTests;

import com.dortatix.diagnostics.R;

/**
 * Dead pixels: the screen is filled red, green, blue, white and black in turn, and the user
 * tells whether a dot stayed dark or lit on any of them.
 */
public class DeadPixelTestActivity extends ColorSequenceTest {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testDescriptionStr = getString(R.string.dead_pixel_description);
    }

    @Override
    protected int titleRes() { return R.string.dead_pixel_header; }

    @Override
    protected int instructionsRes() { return R.string.dead_pixel_instructions; }

    @Override
    protected String defaultColors() { return "#FF0000:#00FF00:#0000FF:#FFFFFF:#000000"; }
}
