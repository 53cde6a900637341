package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.ILocation;
import com.lannotia.sandy.sandbag.string;

/**
 * Times the location service calls and collects the logged results in Out.result.
 */
public class ILocationTest {

	public class In{
		//add any public input variables here as needed	
	}
	
	public class Out {
		public string result = new string();//add more public return variables here as needed
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		// With debug enabled nothing runs and result keeps the empty string created in Out; 200 is
		// returned either way.
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			ILocation loc = context.getDiagnostics().getLocation(); //locate the applicable modules as needed
					
			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			// The status is read before and after the toggle. The disable comes first, so the run
			// ends with an enable call.
			logger.instrument("isLocationServiceEnabled", loc.isLocationServiceEnabled(), stopWatch);         
			stopWatch.reset();
			logger.instrument("disableLocationService", loc.disableLocationService(), stopWatch);         
			stopWatch.reset();
			logger.instrument("enableLocationService", loc.enableLocationService(), stopWatch);
			stopWatch.reset();
			logger.instrument("isLocationServiceEnabled", loc.isLocationServiceEnabled(), stopWatch);
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
