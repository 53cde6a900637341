package com.lannotia.tutorials.player;

/**
 * This interface defines various events which are used for tutorial.
 */
public interface PlayerViewerEventListener {
    void onSuspendPresentation();

    void onResumePresentation();

    void onStopPressed();

    void onNextPressed();

    void onExitToGuideApp();

    /**
     * Called with the leave dialog's rating before any stop, exit or resume callback.
     */
    void setGuideRating(int rating);
}
