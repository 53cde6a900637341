package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.INfc;
import com.lannotia.sandy.sandbag.string;

/**
 * Times the NFC calls and collects the logged results in Out.result.
 */
public class INfcTest {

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
			INfc nfc = context.getDiagnostics().getNfc(); //locate the applicable modules as needed
					
			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			logger.instrument("isNfcEnabled", nfc.isNfcEnabled(), stopWatch); 
			stopWatch.reset();
			// The enable and disable run with no read between, so the final read shows only the
			// state after the disable.
			logger.instrument("enableNfc", nfc.enableNfc(), stopWatch); 
			stopWatch.reset();
			logger.instrument("disableNfc", nfc.disableNfc(), stopWatch); 
			stopWatch.reset();
			logger.instrument("isNfcEnabled", nfc.isNfcEnabled(), stopWatch); 
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
