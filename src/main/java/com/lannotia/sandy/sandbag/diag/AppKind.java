/*
 * Classifies an app as unknown, user, system or none.
 */
package com.lannotia.sandy.sandbag.diag;

public enum AppKind
{
    UNKNOWN,
    USER,
    SYSTEM,
    NONE
}
