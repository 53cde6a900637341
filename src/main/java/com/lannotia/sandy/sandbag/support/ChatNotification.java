/*
 * Chat-type notification holding key/value chat entries and two message counters whose sum forms
 * its system notification text.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SandyNotification;

public class ChatNotification extends SandyNotification.ISandyNotification
{
    public DataArray<KeyValuePair> chatNots = new DataArray<KeyValuePair>();
    public int newMsgsCount;
    public int offlineMessageCount;

    public ChatNotification()
    {
        super(SandyNotification.Type.Chat);
    }

    @Override
    public String getSystemNotification()
    {
        // Adds both counters, so 3 new and 2 offline messages give "5 chat messages available".
        return String.format("%d chat messages available", newMsgsCount + offlineMessageCount);
    }
}
