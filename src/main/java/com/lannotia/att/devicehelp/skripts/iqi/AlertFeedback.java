/*
 * Forwards feedback on one alert to the IQI service: alert id, workflow and action go as a
 * three-string array in that order, with the action and issue flags alongside. Debug mode skips
 * the call, and the status is always 200.
 */
package com.lannotia.att.devicehelp.skripts.iqi;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class AlertFeedback
{
	public class In
	{
		public String alertId;
		public String workFlow;
		public String action;
		public boolean actionState;
		public boolean issueState;
	}

	public class Out
	{

	}

	public int run(IRuntimeContext context, In in, Out out)
	{
		int status = 200;
		if (!context.isDebugEnabled())
		{
			String[] alertFeedbackParams = { in.alertId, in.workFlow, in.action };

			context.getIqi().AlertFeedback(alertFeedbackParams, in.actionState, in.issueState);
		}
		return status;

	}

}
