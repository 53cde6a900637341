package com.lannotia.sandy.sandbag.genie;

/**
 * Describes how a Completed run ended; it has no meaning while Running.
 */
public enum ExecuteSubState {
    Error,              // Something went wrong. statusCode and statusMessage might be set.
    WaitingUserInput,   // When the end-user is required to perform additional actions to complete the executing of the guide.
    Aborted
}
