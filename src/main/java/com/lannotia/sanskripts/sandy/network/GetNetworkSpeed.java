/*
 * Measures HTTP download or upload speed against input.fileURL through the diagnostics layer,
 * writes the measured value to Out.speed and returns that test's status. In debug mode no test
 * runs, speed is 0.0 and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.string;

public class GetNetworkSpeed {

	public class In
	{
		public boolean isUpload = false;
		public String fileURL = new String("");
		public int bufSize = 0;
		public int iteration;
		public int duration;
	}
	
	public class Out
	{
		public double speed = 0;
	}
	
	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int status = 0;
		if(isDebug){
			if (input.isUpload) {
				output.speed = 00.0;
			} else {
				output.speed = 00.0;
			}
			return 200;
		}else {
			if(!input.isUpload){
				// The download test passes iteration and duration but not bufSize; only the upload
				// test uses the buffer size.
				NumericResult speedResult = context.getDiagnostics().getNetwork().doHttpDownloadTest(new string(input.fileURL), input.iteration, input.duration);
				output.speed = speedResult.value.doubleValue();
				status = speedResult.status;
			}else{
				NumericResult speedResult = context.getDiagnostics().getNetwork().doHttpUploadTest(
						new string(input.fileURL), input.iteration, input.bufSize, input.duration);
				output.speed = speedResult.value.doubleValue();
				status = speedResult.status;
			}
		}
		return status;
	}

}
