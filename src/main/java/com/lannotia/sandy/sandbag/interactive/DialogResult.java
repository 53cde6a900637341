/*
 * Outcomes a dialog's show calls return: negative, positive, neutral or none.
 */
package com.lannotia.sandy.sandbag.interactive;

@SuppressWarnings("unused")
public enum DialogResult {
    NEGATIVE,
    POSITIVE,
    NEUTRAL,
    NONE,
}
