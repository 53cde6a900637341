/*
 * Copies the genie's full guides map into Out unless debug mode is on, in which case guidesMap
 * stays unset; the status is 200 either way.
 */
package com.lannotia.att.devicehelp.skripts.guides;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.genie.GuideEntry;

import java.util.Map;

public class GetAllGuides
{
	public class In
	{

	}

	public class Out
	{
		public Map<String, DataArray<GuideEntry>> guidesMap;
	}

	public int run(IRuntimeContext context, In in,
			Out out)
	{

		if (!context.isDebugEnabled())
		{
			out.guidesMap = context.getGenie().getGuidesMap();
		}

		return 200;

	}
}
