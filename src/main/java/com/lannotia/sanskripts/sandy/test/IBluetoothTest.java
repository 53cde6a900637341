package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IBluetooth;
import com.lannotia.sandy.sandbag.string;

/**
 * Times the Bluetooth calls and collects the logged results in Out.result.
 */
public class IBluetoothTest {

	public class In{
		//add any public input variables here as needed	
	}
	
	public class Out {
		public string result = new string();//add more public return variables here as needed
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			IBluetooth bt = context.getDiagnostics().getBluetooth(); //locate the applicable modules as needed
					
			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			// The info is read before any toggle, so it shows the state the run started from.
			logger.instrument("BluetoothInfo", bt.getBluetoothInfo(), stopWatch);         
			stopWatch.reset();
			// The enable runs before the disable, so the run ends with a disable call whatever
			// state the radio started in.
			logger.instrument("EnableBluetooth", bt.enableBluetooth(), stopWatch); 
			stopWatch.reset();
			logger.instrument("DisableBluetooth", bt.disableBluetooth(), stopWatch); 

			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
