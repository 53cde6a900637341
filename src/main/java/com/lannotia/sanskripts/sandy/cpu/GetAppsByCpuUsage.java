/*
 * Fills a list of applications ranked by CPU usage, up to the requested count, and returns a
 * status code. In debug mode it builds entries at random from fixed sample tables and returns 200.
 * Otherwise it asks the diagnostics application service for the list, copies each entry into an
 * Out.App, and returns that service's status.
 */
package com.lannotia.sanskripts.sandy.cpu;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.string;

public class GetAppsByCpuUsage {

	public class In {
		/**
		 * Number of entries to request. In debug mode exactly this many random entries are added,
		 * and zero or less adds none.
		 */
		public int count = 0;
	}

	public class Out {
		public class App {
			public AppKind appKind = AppKind.NONE;
			public string name = new string();
			public string packageName = new string();
			public double usage = 0;
		}

		DataArray<App> appList = new DataArray<App>();
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status;
		if (context.isDebugEnabled()) {
			String fakeAppNames[] = { "Angry Birds", "Facebook",
					"Candy Crush Soda", "pet rescue saga", "whatsapp",
					"twitter", "Hay Day" };
			String fakePackageNames[] = { "com.android.AngryBirds",
					"com.android.Facebook", "com.android.CandyCrushSoda",
					"com.android.petrescuesaga", "com.android.whatsapp",
					"com.android.twitter", "com.android.HayDay" };
			int fakeUsages[] = { 15, 50, 70, 90, 80, 20, 35 };
			for (int i = 0; i < input.count; i++) {
				Out.App outApp = output.new App();
				// One index picks both the name and the package, so each sample pair stays
				// matched. Usage is drawn separately, and appKind stays NONE.
				int index = context.getMath().getRandom(0, fakeAppNames.length);
				outApp.name = new string(fakeAppNames[index]);
				outApp.packageName = new string(fakePackageNames[index]);
				outApp.usage = fakeUsages[context.getMath().getRandom(0,
						fakeUsages.length)];
				output.appList.addItem(outApp);
			}
			status = 200;
		} else {
			IApplication apps = context.getDiagnostics().getApplication();
			com.lannotia.sandy.sandbag.diag.AppListResult rslt = apps
					.getAppByCpuUsageList(input.count);
			for (int i = 0; i < rslt.value.getCount(); i++) {
				com.lannotia.sandy.sandbag.diag.App app = rslt.value
						.getItem(i);
				Out.App outApp = output.new App();
				outApp.name.value = app.displayName;
				outApp.packageName.value = app.packageName;
				// Usage becomes a double by turning the entry's value into text and parsing it
				// through the context math helper.
				outApp.usage = context.getMath().toDouble(
						app.value.toString());
				outApp.appKind = app.app_kind;
				output.appList.addItem(outApp);
			}
			status = rslt.status;
		}
		return status;
	}
}
