package com.lannotia.sandy.sandbag.genie;

import com.lannotia.sandy.sandbag.string;

/**
 * No constructor sets the fields; subState and statusMessage stay null unless assigned.
 */
public class ExecuteStateResult {
    public ExecuteState state;                 // current state
    public ExecuteSubState subState;           // if completed, sub state
    public int statusCode;                     // optional status code for error.
    public string statusMessage;               // optional status message for error.
}
