/*
 * The cache size for one package under a given user handle.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class AppCache
{
    public string packageName = new string();
    public int userHandle;
    public long cacheSize;
}
