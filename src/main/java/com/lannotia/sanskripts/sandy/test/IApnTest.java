package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.ApnSettings;
import com.lannotia.sandy.sandbag.diag.IApn;
import com.lannotia.sandy.sandbag.string;

/**
 * Times each APN call and collects the logged results in Out.result.
 */
public class IApnTest {

	public class In{
		/**
		 * A default ApnSettings; addApnRecord below submits it as-is unless the caller fills it
		 * first.
		 */
		public ApnSettings apnSettings = new ApnSettings();		
	}
	
	public class Out {
		public string result = new string();//add more public return variables here as needed
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			IApn apn = context.getDiagnostics().getAPN(); //locate the applicable modules as needed
					
			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			// The reads below run after this add, so they report the APN state after the record is
			// submitted.
			logger.instrument("addApnRecord", apn.addApnRecord(input.apnSettings), stopWatch);         
			stopWatch.reset();
			logger.instrument("getAllCurrentApnAsKeyValueArray", apn.getAllCurrentApnAsKeyValueArray(), stopWatch);         
			stopWatch.reset();
			logger.instrument("getPreferredApnRecord", apn.getPreferredApnRecord(), stopWatch);         
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
