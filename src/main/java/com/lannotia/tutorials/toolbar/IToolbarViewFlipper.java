/*
 * Toolbar view operations that ToolbarViewHandler calls to expand or instantly collapse it.
 */
package com.lannotia.tutorials.toolbar;

public interface IToolbarViewFlipper {
    void expandToolbar();
    void collapseToolbarWithoutAnimation();
}
