/*
 * Enumerates whether remote support is unavailable, allows control, or allows viewing only.
 */
package com.lannotia.sandy.sandbag.support;

public enum ERemoteSupportStatus
{
    NOT_SUPPORTED,
    REMOTE_CONTROL_SUPPORTED,
    REMOTE_VIEW_SUPPORTED
}
