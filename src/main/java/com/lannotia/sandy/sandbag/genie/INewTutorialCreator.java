package com.lannotia.sandy.sandbag.genie;

import com.lannotia.sandy.sandbag.SResult;

/**
 * Both calls return NewTutorialResult, whose posted flag and postError report whether the server
 * request failed.
 */
public interface INewTutorialCreator {



    /**
     * Starts the process of creating a new tutorial, posts a request to the server and returns a result indicating success or failure.
     *
     * @param tutorialName The tutorial name that will be used if the creation process finishes.
     */
    SResult<NewTutorialResult> newTutorialRequest(String tutorialName);

    /**
     * Sends a request to the server to open a tutorial editing session for the given tutorialId
     *  @param tutorialId
     *            Internal ID of the tutorial to be edited
     */
    SResult<NewTutorialResult> editTutorial(String tutorialId);


}
