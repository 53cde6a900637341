/*
 * Build kinds, debug or release, plus UNKNOWN as a third value.
 */
package com.lannotia.sandy.sandbag.interactive;

@SuppressWarnings("unused")
public enum EBuildType {
    UNKNOWN,
    DEBUG,
    RELEASE
}
