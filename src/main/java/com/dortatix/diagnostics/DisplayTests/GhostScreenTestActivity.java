package com.dortatix.diagnostics.DisplayTests;

import com.dortatix.diagnostics.R;

/**
 * Ghost screen (burn-in): the screen is filled with middle greys, on which a trace of an earlier
 * image shows; the user tells whether one was seen.
 */
public class GhostScreenTestActivity extends ColorSequenceTest {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testDescriptionStr = getString(R.string.ghost_screen_description);
    }

    @Override
    protected int titleRes() { return R.string.ghost_screen_header; }

    @Override
    protected int instructionsRes() { return R.string.ghost_screen_instructions; }

    @Override
    protected String defaultColors() { return "#808080:#404040"; }
}
