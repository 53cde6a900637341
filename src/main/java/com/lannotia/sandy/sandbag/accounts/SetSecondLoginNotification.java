/*
 * A notification of type SetSecondLogin whose system text begins with the loginConfigured flag,
 * written as 1 or 0.
 */
package com.lannotia.sandy.sandbag.accounts;

import com.lannotia.sandy.sandbag.SandyNotification;

public class SetSecondLoginNotification extends SandyNotification.ISandyNotification
{
    public boolean loginConfigured = false;

    public SetSecondLoginNotification()
    {
        super(SandyNotification.Type.SetSecondLogin);
    }

    @Override
    public String getSystemNotification()
    {
        // For example, when loginConfigured is true the text is "1 Set Second Login", and when it
        // is false the text is "0 Set Second Login".
        return String.format( "%d Set Second Login", loginConfigured ? 1 : 0 );
    }
}
