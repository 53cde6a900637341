/*
 * Records one IQI alert event with the analytics service, stamped with the current time in
 * milliseconds, under the caller's type id and integer data; IqiAlerts reads these events back by
 * the same ids. Debug mode skips the write, and the status is always 200.
 */
package com.lannotia.att.devicehelp.skripts.iqi;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class UpdateIqiAlerts
{
	public class In
	{
		public string iqiAlertType = new string();
		public int iqiAlertData;
	}

	public class Out
	{
		public boolean enable;
	}

	public int run(IRuntimeContext context, In in, Out out)
	{

		if (!context.isDebugEnabled())
		{
			EventData eventData = new EventData();
			eventData.type = EventTypes.IqiAlerts;
			eventData.id = in.iqiAlertType;
			eventData.data = in.iqiAlertData;
			eventData.time = System.currentTimeMillis();
			context.getAnalytics().traceEvent(eventData, true);
		}

		return 200;
	}
}
