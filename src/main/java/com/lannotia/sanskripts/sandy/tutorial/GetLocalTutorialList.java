/*
 * Fetches the list of offline tutorial files as key/value pairs. It returns an empty list in debug
 * mode and 200 in every case.
 */
package com.lannotia.sanskripts.sandy.tutorial;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;

public class GetLocalTutorialList {

	public class In {
	}

	public class Out {
		public DataArray<KeyValuePair> list = new DataArray<KeyValuePair>();
	}


	public int run(IRuntimeContext ctx, In in, Out out) {

		if (!ctx.isDebugEnabled() ) {
			DataArray<KeyValuePair> list = ctx.getGenie().getSandyContext().getTutorialManager().getOfflineTutorialFileList();

			// The output shares the array returned by the manager rather than a copy made here.
			out.list = list;
		}

		return 200;
	}
};
