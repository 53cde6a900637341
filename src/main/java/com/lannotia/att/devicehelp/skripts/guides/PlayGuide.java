/*
 * Asks the genie's tutorial player to play one guide. Before the request it publishes two global
 * values: whether the request's stage URL contains the enrolled anchor URL, and the caller's
 * analytics pairs as a map. It returns 200, or 420 when the player reports the request was not
 * posted, and debug mode skips all of it.
 */
package com.lannotia.att.devicehelp.skripts.guides;

import com.lannotia.core.utils.GlobalStatics;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.genie.PlayTutorialResult;
import com.lannotia.sandy.sandbag.string;

import java.util.HashMap;
import java.util.Map;

/**
 * Open the guide with this unique id.
 */
public class PlayGuide
{
	private static final String TAG = "PlayGuide";

	public class In
	{
		public DataArray<KeyValuePair> analyticsData= new DataArray<KeyValuePair>();
		public string guideId = new string();
		public String domainId;
		public String stageUrl;
	}

	public class Out
	{

	}

	public int run(IRuntimeContext context, In in, Out out)
	{
		int status = 200;

		if (!context.isDebugEnabled())
		{
			boolean stageDomain = false;
			try
			{
				// The length check is needed because an empty anchor would be contained in every
				// URL; any exception, such as a null stageUrl or a missing enrollment, leaves
				// stageDomain false.
				String stageUrlFromEnroll = context.getEnrollment().getAnchorUrl();
				if ((stageUrlFromEnroll.length() > 0) && (in.stageUrl.contains(stageUrlFromEnroll)))
				{
					stageDomain = true;
				}
			}
			catch (Exception e)
			{

			}
			GlobalStatics.addBoolean("stageDomain", stageDomain);

			Map<String, Object> analyticsMap = new HashMap<String, Object>();
			// If two pairs share a key, the later pair's value replaces the earlier one in the
			// map.
			for (KeyValuePair aPair : in.analyticsData)
			{
				analyticsMap.put(aPair.key.value, ((Object) aPair.value.value));
			}
			GlobalStatics.addObject("analyticsMap", analyticsMap);

			SResult<PlayTutorialResult> result = context.getGenie().getTutorialPlayer().postPlayRequest(in.guideId.value, true);
			if (result.value.posted == false)
			{
				status = 420;
			}
		}

		return status;
	}
}
