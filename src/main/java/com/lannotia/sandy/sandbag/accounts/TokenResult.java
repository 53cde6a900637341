/*
 * An HTTP result whose value is a string token, plus a separate integer result code given at
 * construction.
 */
package com.lannotia.sandy.sandbag.accounts;

import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.string;

public class TokenResult extends HttpResult< string >
{
    public TokenResult( int status, string value, int resultCode)
    {
        super( status, value );
        this.resultCode = resultCode;
    }
    public int resultCode;
}
