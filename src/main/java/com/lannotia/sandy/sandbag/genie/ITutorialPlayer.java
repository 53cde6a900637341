package com.lannotia.sandy.sandbag.genie;

import com.lannotia.sandy.sandbag.SResult;

/**
 * execute and getStatus report state through ExecuteStateResult, while executeAsync returns only
 * an event id; postPlayRequest is sent once play ends.
 */
public interface ITutorialPlayer {


    /**
     * Interacts with the server to get current execution status of tutorial
     */
    ExecuteStateResult getStatus(String tutorialId);

    /**
     * interacts with the server to execute an spcified tutorial
     */
    ExecuteStateResult execute(String tutorialId);

    /**
     * executes the tutorial and returns when it finishes either normally or
     * abnormally. In case of abnormal completion, all supported approirate user
     * actions are taken and guide is once again executed.
     *
     * @return event id
     */
    String executeAsync(String tutorialId);

    /**
     * sends a request to the server marking the end of playing the tutorial
     *
     * @param tutorialId id of the tutorial being played
     * @param saveVideo true if user has accepted to upload video
     * @return result of the rate tutorial request
     */
    SResult<PlayTutorialResult> postPlayRequest(String tutorialId, boolean saveVideo);
}
