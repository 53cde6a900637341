/*
 * Starts remote-support connections, with or without a pin, and reports the connection status and
 * the remote-support status.
 */
package com.lannotia.sandy.sandbag.connect;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.ERemoteSupportStatus;

public interface IConnector
{
    // RemoteTools
    BooleanResult connect();
    void connect(string pin);
    NumericResult getConnectionStatus();
    ERemoteSupportStatus getRemoteSupportStatus();
}
