/*
 * Holds guide entries keyed by screen mapping id, built by deserializing the guides mapping JSON
 * in Genie.
 */
package com.lannotia.sandy.core.genie;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.genie.GuideEntry;

import java.util.HashMap;
import java.util.Map;

public class GuideMapList 
{
	public String version;
	public Map<String, DataArray<GuideEntry>> guideMaps = new HashMap<String, DataArray<GuideEntry>>();
}
