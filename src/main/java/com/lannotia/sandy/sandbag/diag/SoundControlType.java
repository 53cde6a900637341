package com.lannotia.sandy.sandbag.diag;

/**
 * Sound stream that can be controlled.
 */
public enum SoundControlType {

    /** Alarms Audio stream. */
    Alarm,
    /** Ringtone Audio stream. */
    Ringtone,
    /** Call Audio stream. */
    Call,
    /** Music and other user app playback Audio stream*/
    Media,
    /** Notification Audio stream. */
    Notifications,
    /** System sounds Audio stream. */
    System
}
