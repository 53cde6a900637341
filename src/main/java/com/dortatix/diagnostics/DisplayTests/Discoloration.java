package com.dortatix.diagnostics.DisplayTests;

import com.dortatix.diagnostics.R;

/**
 * Discoloration: the screen is filled with white and greys in turn, and the user tells whether
 * any area looked tinted or uneven.
 */
public class Discoloration extends ColorSequenceTest {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testDescriptionStr = getString(R.string.discoloration_description);
    }

    @Override
    protected int titleRes() { return R.string.discoloration_header; }

    @Override
    protected int instructionsRes() { return R.string.discoloration_instructions; }

    @Override
    protected String defaultColors() { return "#FFFFFF:#C0C0C0:#808080:#404040"; }
}
