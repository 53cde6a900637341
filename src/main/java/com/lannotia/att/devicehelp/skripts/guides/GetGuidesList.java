/*
 * Looks up the guide list for the given mapping ID through the genie and stores it in Out; in
 * debug mode no lookup happens and guidesList stays unset, and the status is 200 either way.
 */
package com.lannotia.att.devicehelp.skripts.guides;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.genie.GuideEntry;
import com.lannotia.sandy.sandbag.string;

/**
 * Return the guides for this mapping ID.
 */
public class GetGuidesList
{
	public class In
	{
		public string mappingid = new string();
	}

	public class Out
	{
		public DataArray<GuideEntry> guidesList;
	}

	public int run(IRuntimeContext context, In in
			, Out out)
	{

		if (!context.isDebugEnabled())
		{
			out.guidesList = context.getGenie().getGuidesList(in.mappingid);
		}

		return 200;
	}
}
