/*
 * An HTTP result that holds user attributes as an array of key-value pairs, built from a status
 * and that array.
 */
package com.lannotia.sandy.sandbag.accounts;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.KeyValuePair;

public class UserAttributesResult extends HttpResult< DataArray< KeyValuePair > >
{
    public UserAttributesResult( int status, DataArray< KeyValuePair > value )
    {
        super( status, value );
    }
}
