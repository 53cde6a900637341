/*
 * Loads toolbar settings once, at construction, from guide_config.json in the app's
 * genie_tutorial_cache folder, parsing the file with Gson into a GuideConfig. If the file is
 * missing, empty or unreadable, a fresh GuideConfig with default values is used, so guideConfig is
 * never null after the constructor. The auto-expand mode is derived from three flags in a fixed
 * priority. Several getters let public static debug fields override the file; -99, null and ""
 * each mean no override.
 */
package com.lannotia.tutorials.toolbar.config;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ToolbarConfig implements IToolbarConfig {
    private static final String TAG = "ToolbarConfig";

    private GuideConfig guideConfig;
    private AutoExpandMode autoExpandMode;

    /**
     * Debug overrides set from outside; each getter checks only its own field, and the string ones
     * act only on "true" or "false".
     */
    public static String[] DEBUKEYWORDS = null;
    public static int DEBUGMODE = -99;
    public static int DEBUGTIME = -99;
    public static String DEBUG_KEEP_LAST_STATE = "";
    public static String DEBUG_FIRST_STEP_EXPANDED = "";

    /**
     * Starts at the epoch; guideConfig also starts null, so the first read parses the file
     * regardless.
     */
    Date guideMapListModificationDate = new Date(0);

    public ToolbarConfig(final Context context) {
            readFromJsonFile(context);
        }

    private void readFromJsonFile(final Context context) {
        final File guidesMappingFile = new File(
                context.getFilesDir() + File.separator
                        + "genie_tutorial_cache" + File.separator + "guide_config.json");
        // If the file is absent or unreadable, the defaults of GuideConfig apply (see below).
        if (guidesMappingFile.exists()) {

            final Date guideMapListCurrentDate = new Date(guidesMappingFile.lastModified());
            // check if to re-load the guide map list
            if (guideMapListModificationDate.compareTo(guideMapListCurrentDate) != 0) {
                guideConfig = null; // force reloading of the file
                // update flag for the next iteration
                guideMapListModificationDate = guideMapListCurrentDate;
            }

            if (guideConfig == null) {
                final StringBuilder json = new StringBuilder();
                try {
                    final BufferedReader br = new BufferedReader(new FileReader(guidesMappingFile));
                    String line;
                    // Lines are joined without separators, which JSON tolerates because line
                    // breaks are only whitespace between tokens.
                    while ((line=br.readLine()) != null) {
                        json.append(line);
                    }
                    br.close();
                    // Gson returns null for an empty file, which leaves guideConfig null for the
                    // fallback below.
                    guideConfig = new Gson().fromJson(json.toString(), GuideConfig.class);
                    setAutoExpandMode();
                } catch (final IOException ex) {
                    Log.e(TAG, "Error reading guides mapping file", ex);
                } catch (final JsonSyntaxException ex) {
                    Log.e(TAG, "Error parsing guides mapping file: " + json.toString(), ex);
                }
                catch (final Exception ex) {
                    Log.e(TAG, "Error reading guides mapping file", ex);
                }
            }
        }
        else Log.e(TAG, "Guides mapping file is not present in the bundle folder");
        // Without a usable file every setting keeps its default (off, no auto expand).
        if (guideConfig == null) {
            guideConfig = new GuideConfig();
            setAutoExpandMode();
        }
    }

    /**
     * Earlier flags win: a file with both autoExpandForKeyword and autoExpandForFirstStep true
     * gives ExpandForKeywords, and autoExpandForAll beats both.
     */
    private void setAutoExpandMode() {
        if (guideConfig == null){
            this.autoExpandMode = AutoExpandMode.Disabled;
        } else if (guideConfig.autoExpandForAll) {
            this.autoExpandMode = AutoExpandMode.ExpandForAll;
        } else if (guideConfig.autoExpandForKeyword) {
            this.autoExpandMode = AutoExpandMode.ExpandForKeywords;
        } else if (guideConfig.autoExpandForFirstStep) {
            this.autoExpandMode = AutoExpandMode.ExpandForFirstStep;
        } else {
            this.autoExpandMode = AutoExpandMode.Disabled;
        }
    }

    @Override
    public boolean autoExpandEnabled() {
        // Uses the mode read from the file, without the DEBUGMODE override that getAutoExpandMode
        // applies.
        return autoExpandMode != AutoExpandMode.Disabled;
    }

    @Override
    public AutoExpandMode getAutoExpandMode() {
        // DEBUGMODE values 1, 2 and 3 select first step, all and keywords; any other value besides
        // -99, such as 0, falls through to the file's mode.
        if (DEBUGMODE != -99){
            if (DEBUGMODE == 1) {
                return AutoExpandMode.ExpandForFirstStep;
            }
            if (DEBUGMODE == 2) {
                return AutoExpandMode.ExpandForAll;
            }
            if (DEBUGMODE == 3) {
                return AutoExpandMode.ExpandForKeywords;
            }
        }
        return this.autoExpandMode;
    }

    @Override
    public long getTimeout() {
        // DEBUGTIME replaces the file's timeoutMs; for example, 5000 makes ToolbarViewHandler
        // collapse after 5 seconds.
        return DEBUGTIME != -99 ? DEBUGTIME : guideConfig.timeoutMs;
    }

    @Override
    public List<String> getKeywords() {
        return DEBUKEYWORDS != null ? Arrays.asList( DEBUKEYWORDS) : guideConfig.keywords;
    }

    @Override
    public boolean keepLastStateAsIs() {
        // Only the exact strings "true" and "false" override; any other value, including "", uses
        // the file.
        return DEBUG_KEEP_LAST_STATE.equals("true") ? true
                : DEBUG_KEEP_LAST_STATE.equals("false") ? false : guideConfig.keepLastStateAsIs;
    }

    @Override
    public boolean isDebugModeEnabled() {
        return guideConfig == null ? false : guideConfig.debugMode;
    }

    @Override
    public boolean isTooltipArrowEnabled() {
        return guideConfig == null ? false : guideConfig.isTooltipArrowEnabled;
    }

    @Override
    public boolean isAutoSwipeEnabled() {
        return guideConfig == null ? false : guideConfig.isAutoSwipeEnabled;
    }

    @Override
    public boolean isFirstStepExpanded() {
        return DEBUG_FIRST_STEP_EXPANDED.equals("true") ? true
                : DEBUG_FIRST_STEP_EXPANDED.equals("false") ? false : guideConfig.isFirstStepExpanded;
    }

    @Override
    public long getGuideInactivityTimeout() {
        // A missing or zero value falls back to 10000 ms.
        return guideConfig == null || guideConfig.guideInactivityTimeout == 0 ? 10000L : guideConfig.guideInactivityTimeout;
    }

    @Override
    public long getGuideWrongSelectionTimeout() {
        // Same rule, with a 3000 ms fallback.
        return guideConfig == null || guideConfig.guideWrongSelectionTimeout == 0 ? 3000L : guideConfig.guideWrongSelectionTimeout;
    }

    @Override
    public boolean isAutoCollapseEnabled() {
        // No null check is needed because the constructor always leaves guideConfig set.
        return this.guideConfig.isAutoCollapseEnabled;
    }

    @Override
    public boolean isSwipeArrowAlignmentCenter() {
        return this.guideConfig.isSwipeArrowAlignmentCenter;
    }

    /**
     * The modes of auto-expanding the Toolbar:
     * expand for every step, expand for the first step only, expand when a step's
     * description contains one of the keywords, or no auto expanding at all.
     */
    public enum AutoExpandMode {
        ExpandForAll,
        ExpandForFirstStep,
        ExpandForKeywords,
        Disabled
    }
}
