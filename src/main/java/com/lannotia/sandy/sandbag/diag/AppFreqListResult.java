/*
 * An app list result that also carries a total size, which starts at zero.
 */
package com.lannotia.sandy.sandbag.diag;

public class AppFreqListResult extends AppListResult
{
    public long totalsize = 0;
}
