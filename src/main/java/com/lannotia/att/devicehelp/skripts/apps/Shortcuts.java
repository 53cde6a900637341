/*
 * Launches an app from a launch type and a data URI and returns the launch status. Debug mode does
 * nothing and returns 200. The method also records click flags in the context's network map.
 */
package com.lannotia.att.devicehelp.skripts.apps;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.string;

public class Shortcuts
{
	public class In
	{
		public int launchtype = 0;
		// data URI passed along with the launch type
		public string dataUri = new string();
	}

	public class Out
	{

	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int returnVal = 200;
		if(isDebug)
		{
			
		}
		else
		{
			SResultValue rslt = context.getDiagnostics().getApplication().launchApp(input.launchtype, input.dataUri);
			Object nwProbe = context.getNetworkMap().get("network.probe");
			// A wifi fix click is flagged only when the network.probe entry's text parses as true
			// and a non-empty data URI was given.
			if (nwProbe != null && Boolean.parseBoolean(nwProbe.toString())) {
				if(input.dataUri.getLength()>0)
				context.getNetworkMap().put("network.probe.wifi.fix.clicked",true);
			}
			// Launch type 1 marks the wifi settings as clicked, whether or not a probe entry is
			// present.
			if(input.launchtype==1){
				context.getNetworkMap().put("network.probe.wifi.settings.clicked", true);
			}
			returnVal = rslt.status;
		}
		
		return returnVal;
	}
}
