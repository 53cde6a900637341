/*
 * Reads the list of storage devices, logs a timed copy of that list and a timed cache clear, then
 * logs volume details for each device. The result comes from the logger's collected output.
 * Nothing runs in debug mode, and 200 is always returned.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IStorage;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.string;

public class IStorageTest {

	public class In {
	}

	public class Out {
		public string result = new string();
	}

	public int run (IRuntimeContext ctx, In in, Out out) {
		if (!ctx.isDebugEnabled() ) {
			IStopwatch sw = ctx.getStopwatch();
			ILogger logger = ctx.getLogger();
			IStorage storage = ctx.getDiagnostics().getStorage();

			// This untimed copy of the list drives the loop below. The timed call that follows
			// fetches the list a second time.
			StorageInfoListResult rslt = storage.getStorageInfoList();

			sw.reset();
			logger.instrument("getStorageInfoList", storage.getStorageInfoList(), sw);
			
			sw.reset();
			logger.instrument("clearCacheData", storage.clearCacheData(), sw);

			// One timed volume query per device in the untimed list. An empty list produces no
			// volume entries.
			for(int i = 0; i < rslt.value.getCount(); i++) {
				sw.reset();
				logger.instrument("getStorageVolumeInfoList", storage.getStorageVolumeInfoList(rslt.value.getItem(i)), sw);
			}

			out.result = logger.getInstrumentedResult();
		}
		return 200;
	}
};
