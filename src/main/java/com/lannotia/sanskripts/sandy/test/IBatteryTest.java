package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IBattery;
import com.lannotia.sandy.sandbag.string;

/**
 * Times the battery info and usage calls and collects the logged results in Out.result.
 */
public class IBatteryTest {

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
			IBattery battery = context.getDiagnostics().getBattery(); //locate the applicable modules as needed
					
			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			// The reset must come before each instrument line, since the timed call is evaluated
			// as its argument.
			logger.instrument("BatteryInfo", battery.getBatteryInfo(), stopWatch);         
			stopWatch.reset();
			logger.instrument("BatteryStat", battery.getBatteryUsageInfo(), stopWatch);                                                                                                                                               
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
