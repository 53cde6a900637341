/*
 * Times a fixed series of device information reads (displays, clock, CPU, OEM, OS, RAM) and stores
 * the logger's collected results in output.result. Nothing is changed on the device; each read is
 * preceded by a stopwatch reset and handed to the logger together with that stopwatch.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IDevice;
import com.lannotia.sandy.sandbag.string;

public class IDeviceTest {

	public class In{	
	}
	
	public class Out {
		public string result = new string();//add more public return variables here as needed
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		// Debug mode skips every read, leaving output.result empty; 200 is returned either way.
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			IDevice device = context.getDiagnostics().getDevice(); //locate the applicable modules as needed
					
			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			// This call's result is discarded; it and the call on the next line both run after the
			// reset and before the logger receives the stopwatch.
			device.getAllDisplayAsKeyValueArray();
			logger.instrument("getAllDisplayAsKeyValueArray", device.getAllDisplayAsKeyValueArray(), stopWatch);         
			stopWatch.reset();
			logger.instrument("Clock", device.getClock(), stopWatch);         
			stopWatch.reset();
			logger.instrument("CpuInfo", device.getCpuInfo(), stopWatch);  
			stopWatch.reset();
			logger.instrument("CpuUsage", device.getCpuUsageInfo(), stopWatch);  
			stopWatch.reset();
			logger.instrument("Oem", device.getOemInfo(), stopWatch);  
			stopWatch.reset();
			logger.instrument("Os", device.getOsInfo(), stopWatch);  
			stopWatch.reset();
			logger.instrument("RAM", device.getSystemRamAsMemoryInfo(), stopWatch);                                                                                                                                                            
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
