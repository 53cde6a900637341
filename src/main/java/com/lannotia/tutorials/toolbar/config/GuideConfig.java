/*
 * Settings filled in by Gson from guide_config.json. Field names must match the JSON keys, and
 * absent keys keep Java defaults: false, 0 or null.
 */
package com.lannotia.tutorials.toolbar.config;

import java.util.List;

public class GuideConfig {
        public String version;

        public boolean autoExpandForAll;
        public boolean autoExpandForKeyword;
        public boolean autoExpandForFirstStep;
        public long timeoutMs;
        public List<String> keywords;
        public boolean keepLastStateAsIs;
        public boolean debugMode;
        public boolean isTooltipArrowEnabled;
        public boolean isAutoCollapseEnabled;
        public boolean isAutoSwipeEnabled;
        public boolean isFirstStepExpanded;
        public boolean isSwipeArrowAlignmentCenter;
        public long guideInactivityTimeout;
        public long guideWrongSelectionTimeout;
    }
