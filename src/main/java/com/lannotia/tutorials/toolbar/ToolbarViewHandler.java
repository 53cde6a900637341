/*
 * Decides, for each step a tutorial reaches, whether to expand the toolbar, based on the
 * configured auto-expand mode and the step's Tag. An expansion cancels any pending collapse and,
 * when auto-collapse is on, schedules a new collapse after the configured timeout. A user action
 * only cancels the pending collapse. Expand and timed collapse are sent to the UI thread through
 * Utils.runOnUiThread.
 */
package com.lannotia.tutorials.toolbar;

import com.lannotia.tutorials.toolbar.config.IToolbarConfig;
import com.lannotia.tutorials.utils.Utils;
import com.lannotia.tutorials.xml.model.Tag;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// This class will receive the update event, and act on the decision whether to expand / collapse the toolbar view
public class ToolbarViewHandler {
    private static ToolbarViewHandler sInstance;
    private Timer mTimer;
    private CollapseToolbarTimerTask mTimerTask;

    private ToolbarViewHandler(){
    }

    /**
     * Created on the first call and reused afterwards, so the timer fields are shared by every
     * caller.
     */
    public static ToolbarViewHandler getInstance() {
        if ( sInstance == null){
            sInstance = new ToolbarViewHandler();
        }
        return sInstance;
    }

    public void updateProgress( final IToolbarViewFlipper toolbarViewFlipper, final IToolbarConfig toolbarConfig,
                                final Tag tag)
    {
        // Disabled and any unlisted mode cancel the timer and collapse at once, calling the
        // flipper on the caller's thread.
        switch (toolbarConfig.getAutoExpandMode()){
            case ExpandForAll:
                handleAutoExpand( toolbarViewFlipper, toolbarConfig.getTimeout(), toolbarConfig.isAutoCollapseEnabled());
                break;
            case ExpandForKeywords:
                if (doesTagContainsKeyword(toolbarConfig.getKeywords(), tag.getText())){
                    handleAutoExpand( toolbarViewFlipper, toolbarConfig.getTimeout(), toolbarConfig.isAutoCollapseEnabled());
                }
                break;
            case ExpandForFirstStep:
                // Ids of 1 or less, such as 0 and 1, count as the first step.
                if (tag.getIdAsInt() <= 1 ){
                    handleAutoExpand( toolbarViewFlipper, toolbarConfig.getTimeout(), toolbarConfig.isAutoCollapseEnabled());
                }
                break;
            case Disabled:
            default:
                resetTimer();
                toolbarViewFlipper.collapseToolbarWithoutAnimation();
                break;
        }
    }

    private boolean doesTagContainsKeyword(final List<String> keywords, final String text){
        for (final String keyword : keywords) {
            // Case-insensitive substring match: the keyword "Tap" matches the text "Double tap
            // here"; an empty list matches nothing.
            if (text.toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void handleAutoExpand(final IToolbarViewFlipper toolbarViewFlipper, final long timeout, final boolean isAutoCollapseEnabled){
        resetTimer();
        expandToolbar(toolbarViewFlipper);
        if (isAutoCollapseEnabled) {
            // A cancelled Timer cannot schedule again, and resetTimer just cancelled it, so each
            // expansion needs a new Timer.
            mTimer = new Timer();
            mTimerTask = new CollapseToolbarTimerTask(toolbarViewFlipper);
            mTimer.schedule(mTimerTask, timeout);
        }
    }

    private void expandToolbar(final IToolbarViewFlipper toolbarViewFlipper) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbarViewFlipper.expandToolbar();
            }
        });
    }

    private void collapseToolbar(final IToolbarViewFlipper toolbarViewFlipper) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbarViewFlipper.collapseToolbarWithoutAnimation();
            }
        });
    }

    /**
     * This method will be called when toolbar event is triggered because of some user action.
     */
    public void notifyUserAction() {
        resetTimer();
    }

    /**
     * Cancels both but keeps the references; cancelling a Timer or task that is already cancelled
     * has no effect.
     */
    private void resetTimer() {
        if(mTimer != null) {
            mTimer.cancel();
        }
        if(mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    class CollapseToolbarTimerTask extends TimerTask {
        IToolbarViewFlipper mToolbarViewFlipper;

        CollapseToolbarTimerTask(IToolbarViewFlipper toolbarViewFlipper){
            mToolbarViewFlipper = toolbarViewFlipper;
        }

        /**
         * Runs on the Timer's background thread, which is why collapseToolbar posts the change to
         * the UI thread.
         */
        @Override
        public void run() {
            collapseToolbar(mToolbarViewFlipper);
        }
    }
}
