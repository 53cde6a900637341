/*
 * Stand-in for Play services' GoogleCloudMessaging (play-services-gcm is not served here, and the
 * messaging service it registers with cannot be reached): registration always fails as the real
 * one does without the service.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging
{
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private GoogleCloudMessaging()
    {
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException
    {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
