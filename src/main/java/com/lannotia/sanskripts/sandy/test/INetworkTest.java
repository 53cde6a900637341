/*
 * Times a ping plus network type and auto-sync reads, then switches airplane mode on and off with
 * a read after each switch, collecting the logger's results into output.result.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.INetwork;
import com.lannotia.sandy.sandbag.string;

public class INetworkTest {

	public class In{
	}
	
	public class Out {
		public string result = new string();
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			INetwork network = context.getDiagnostics().getNetwork();
					
			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			// The host string and the number 5 go straight to doPing; the type and sync reads
			// below run before airplane mode is touched, so they reflect the state on entry.
			logger.instrument("Ping", network.doPing(new string("google.com"),5), stopWatch);         
			stopWatch.reset();
			logger.instrument("getActiveNetworkType", network.getActiveNetworkType(), stopWatch);         
			stopWatch.reset();
			logger.instrument("isAutoSyncDataEnabled", network.isAutoSyncDataEnabled(), stopWatch);  
			stopWatch.reset();
			// Airplane mode ends disabled after the disable below, whatever its state was before
			// the run.
			logger.instrument("enableAirplaneMode", network.enableAirplaneMode(), stopWatch);  
			stopWatch.reset();
			logger.instrument("isAirplaneModeEnabled", network.isAirplaneModeEnabled(), stopWatch);
			stopWatch.reset();
			logger.instrument("disableAirplaneMode", network.disableAirplaneMode(), stopWatch);
			stopWatch.reset();
			logger.instrument("isAirplaneModeEnabled", network.isAirplaneModeEnabled(), stopWatch);
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
