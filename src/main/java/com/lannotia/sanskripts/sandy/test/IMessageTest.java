package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IMessage;
import com.lannotia.sandy.sandbag.string;

/**
 * Times the message history call and collects the logged result in Out.result.
 */
public class IMessageTest {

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
			IMessage msg = context.getDiagnostics().getMessage(); //locate the applicable modules as needed			//examine and invoke each method below - finally save the consolidated statutes in output.result
			stopWatch.reset();
			// Each run clears the device's message history. This is the only call timed here.
			logger.instrument("clearMessageHistory", msg.clearMessageHistory(), stopWatch);         
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
