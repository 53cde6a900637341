/*
 * A notification of type SecondLogin that carries an authenticated flag and always returns an
 * empty system notification string.
 */
package com.lannotia.sandy.sandbag.accounts;

import com.lannotia.sandy.sandbag.SandyNotification;

public class SecondLoginNotification extends SandyNotification.ISandyNotification
{
    /**
     * Stays false until a caller sets it.
     */
    public boolean authenticated = false;

    public SecondLoginNotification()
    {
        super( SandyNotification.Type.SecondLogin );
    }

    @Override
    public String getSystemNotification()
    {
        return "";
    }
}
