package com.lannotia.sandy.sandbag.genie;

public class NewTutorialResult {
    /**
     * Indicates if posting the request to the server was successful or failed.
     */
    public boolean posted;

    /**
     * String describing the error if posting the request to the server failed
     */
    public String postError;

    /**
     * Defaults to posted with an empty error, so a failure must be set explicitly.
     */
    public NewTutorialResult() {
        posted = true;
        postError = "";
    }
}
