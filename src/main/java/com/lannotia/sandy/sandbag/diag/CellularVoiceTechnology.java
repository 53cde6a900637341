/*
 * The voice technologies CDMA, GSM and VoLTE, plus NO_VOICE_CALL.
 */
package com.lannotia.sandy.sandbag.diag;

public enum CellularVoiceTechnology
{
    CDMA,
    GSM,
    VoLTE,
    NO_VOICE_CALL
}
