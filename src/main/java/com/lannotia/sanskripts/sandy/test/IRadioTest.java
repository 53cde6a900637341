/*
 * Runs every radio diagnostic call in a fixed order and logs each result with the time it took. It
 * first takes read-only probes, then toggles data roaming, mobile data and the data limit,
 * bracketing the changes with reads. The logger's collected output is copied into `out.result`.
 * The whole sequence is skipped when debug mode is on, and 200 is returned in every case.
 */
package com.lannotia.sanskripts.sandy.test;

import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.diag.IRadio;
import com.lannotia.sandy.sandbag.string;

public class IRadioTest {

	public class In {
	}

	public class Out {
		public string result = new string();
	}

	public int run (IRuntimeContext ctx, In in, Out out) {
		if (!ctx.isDebugEnabled() ) {
			IStopwatch sw = ctx.getStopwatch();
			ILogger logger = ctx.getLogger();
			IRadio radio = ctx.getDiagnostics().getRadio();

			// Each call is preceded by a stopwatch reset. The radio call is evaluated as an
			// argument after that reset, so each logged time covers only that one call.
			sw.reset();
			logger.instrument("getCdmaNetworkInfo", radio.getCdmaNetworkInfo(), sw);
			
			sw.reset();
			logger.instrument("getGsmNetworkInfo", radio.getGsmNetworkInfo(), sw);
			
			sw.reset();
			logger.instrument("getGsmSignal", radio.getGsmSignal(), sw);
			
			sw.reset();
			logger.instrument("getLteSignal", radio.getLteSignal(), sw);
			
			sw.reset();
			logger.instrument("isRadioChipsetAvailable", radio.isRadioChipsetAvailable(), sw);
			
			sw.reset();
			logger.instrument("isRadioChipsetEnabled", radio.isRadioChipsetEnabled(), sw);
			
			sw.reset();
			logger.instrument("isRoaming", radio.isRoaming(), sw);
			
			//Testing enable/disable of DataRoaming
			logger.logInfo("Begin Testing DataRoaming..................");

			// The order is read, disable, read, enable, read, so the log shows the state before
			// and after each change. Data roaming ends up enabled whatever it was at the start.
			sw.reset();
			logger.instrument("isDataRoamingEnabled", radio.isDataRoamingEnabled(), sw);

			sw.reset();
			logger.instrument("disableDataRoaming", radio.disableDataRoaming(), sw);
			
			sw.reset();
			logger.instrument("isDataRoamingEnabled", radio.isDataRoamingEnabled(), sw);

			sw.reset();
			logger.instrument("enableDataRoaming", radio.enableDataRoaming(), sw);
			
			sw.reset();
			logger.instrument("isDataRoamingEnabled", radio.isDataRoamingEnabled(), sw);

			logger.logInfo("End Testing DataRoaming....................");


			//Testing enable/disable of MobileData
			logger.logInfo("Begin Testing Enable/Disable Mobile Data......................");

			sw.reset();
			logger.instrument("isMobileDataEnabled", radio.isMobileDataEnabled(), sw);
			
			sw.reset();
			// No state read sits between disable and enable here, so the log shows only the final
			// state after mobile data is turned back on.
			logger.instrument("disableMobileData", radio.disableMobileData(), sw);
			
			sw.reset();
			logger.instrument("enableMobileData", radio.enableMobileData(), sw);
			
			sw.reset();
			logger.instrument("isMobileDataEnabled", radio.isMobileDataEnabled(), sw);

			logger.logInfo("End Testing of Enable/Disable Mobile Data..........................");


			//Testing get/set of MobileDataLimit
			logger.logInfo("Begin Testing MobileDataLimit......................................");

			sw.reset();
			logger.instrument("getMobileDataLimitAsNumeric", radio.getMobileDataLimitAsNumeric(), sw);
			
			sw.reset();
			// 200 * 1024 * 1024 is 209,715,200, a 200 MiB limit that fits in an int without
			// overflow. The limit is not restored afterwards.
			logger.instrument("setMobileDataLimit", radio.setMobileDataLimit(200 * 1024 * 1024), sw);
			
			sw.reset();
			logger.instrument("getMobileDataLimitAsNumeric", radio.getMobileDataLimitAsNumeric(), sw);
			
			logger.logInfo("End Testing MobileDataLimit............................................");

			// Collects everything instrumented or logged above into a single string.
			out.result = logger.getInstrumentedResult();
		}
		return 200;
	}
};
