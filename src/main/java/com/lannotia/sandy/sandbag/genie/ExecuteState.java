/*
 * Two states of a tutorial execution: still running or completed.
 */
package com.lannotia.sandy.sandbag.genie;

public enum ExecuteState {
    Running,
    Completed
}
