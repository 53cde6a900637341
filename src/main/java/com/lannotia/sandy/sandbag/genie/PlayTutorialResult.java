package com.lannotia.sandy.sandbag.genie;

public class PlayTutorialResult {
    /**
     * Indicates if posting the request to the server was successful or failed.
     */
    public boolean posted;

    /**
     * String describing the error if posting the request to the server failed
     */
    public String postError;

    /**
     * if posting the request was success, rating describes how
     * user has rated the tutorial. i.e 1 < rating < 5
     */
    public int rating;

    /**
     * Defaults to posted with no error; rating stays 0, below the documented range, until set.
     */
    public PlayTutorialResult() {
        posted = true;
        postError = "";
        rating = 0;
    }
}
