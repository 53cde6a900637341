/*
 * A CPU description: a count, plus processor name, hardware, features, implementer, architecture,
 * variant, part, revisions and serial, with every string field created up front.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

public class CpuInfo
{
    public int cpuCount;
    public string processorName = new string();
    public string hardware = new string();
    public string features = new string();
    public string cpuImplementer = new string();
    public string cpuArchitecture = new string();
    public string cpuVariant = new string();
    public string cpuPart = new string();
    public string cpuRevision = new string();
    public string revision = new string();
    public string serial = new string();
}
