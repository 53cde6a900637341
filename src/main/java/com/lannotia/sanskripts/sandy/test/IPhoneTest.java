/*
 * Times a fixed sequence of phone calls: call logs are cleared, a number is dialed and the call
 * terminated, then dial tone and voice-call capability are read, with the logger's collected
 * results stored in output.result.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IPhone;
import com.lannotia.sandy.sandbag.string;

public class IPhoneTest {

	public class In{
	}
		
	public class Out {
		public string result = new string();//add more public return variables here as needed
	}
	
	public int run(IRuntimeContext context, In input, Out output){
		if(!context.isDebugEnabled()) {
			IStopwatch stopWatch = context.getStopwatch();
			ILogger logger = context.getLogger();
			IPhone phone = context.getDiagnostics().getPhone(); 
			stopWatch.reset();
			logger.instrument("clearCallLogs", phone.clearCallLogs(), stopWatch);    
			stopWatch.reset();
			// Unlike the imported sandbag string used elsewhere, this argument is a
			// java.lang.String; the dial tone check below runs after terminateCall, so it sees the
			// state once the call has ended.
			logger.instrument("dialNumber", phone.dialNumber(new String("5555550100")), stopWatch);    
			stopWatch.reset();
			logger.instrument("terminateCall", phone.terminateCall(), stopWatch);    
			stopWatch.reset();
			logger.instrument("isDialtonePresent", phone.isDialtonePresent(), stopWatch);    
			stopWatch.reset();
			logger.instrument("isVoiceCallCapable", phone.isVoiceCallCapable(), stopWatch);   
			
			output.result = logger.getInstrumentedResult();
		}
		return 200;
	}

}
