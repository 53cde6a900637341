/*
 * Cellular data radio technologies from RTT through IWLAN, plus an Unknown value.
 */
package com.lannotia.sandy.sandbag.diag;

public enum CellularDataTechnology
{
    RTT,
    EDGE,
    EHRPD,
    EvDO_Rev0,
    EvDO_REvA,
    EvDO_RevB,
    GPRS,
    HSPA,
    HSDPA,
    HSUPA,
    HSPAP,
    LTE,
    UMTS,
    iDEN,
    WiMAX,
    IWLAN,
    Unknown
}
