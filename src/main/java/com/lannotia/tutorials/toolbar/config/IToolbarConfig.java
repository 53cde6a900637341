/*
 * Read-only toolbar settings: auto-expand mode, timeout and keywords, collapse, swipe and arrow
 * options, and guide timeouts.
 */
package com.lannotia.tutorials.toolbar.config;

import java.util.List;

/**
 * Configuration associated with the Lannotia's Tutorials Toolbar
 */
public interface IToolbarConfig {

    ToolbarConfig.AutoExpandMode getAutoExpandMode();

    boolean autoExpandEnabled();

    long getTimeout();

    List<String> getKeywords();

    boolean keepLastStateAsIs();

    boolean isDebugModeEnabled();

    boolean isTooltipArrowEnabled();

    boolean isAutoCollapseEnabled();

    boolean isAutoSwipeEnabled();

    boolean isSwipeArrowAlignmentCenter();

    boolean isFirstStepExpanded();

    long getGuideInactivityTimeout();

    long getGuideWrongSelectionTimeout();
}
