/*
 * Wraps a single integer, cpuCore, for CpuCoreInfoResult.
 */
package com.lannotia.sandy.sandbag.diag;

public class CpuCore
{
    public int cpuCore;
}
