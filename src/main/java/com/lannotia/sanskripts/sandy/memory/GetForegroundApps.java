/*
 * Returns foreground apps as an appList of name, package name, kind and numeric value, with a
 * status code. In debug mode count random sample name and package pairs are added with usage -1
 * and kind NONE, and 200 is returned. Otherwise each item of the diagnostics foreground list is
 * copied and that list's status becomes the return value.
 */
package com.lannotia.sanskripts.sandy.memory;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.string;

public class GetForegroundApps {

	public class In {
		public int count = 0;
	}

	public class Out {
		public class App {
			/**
			 * Stays -1 when no figure is available, which covers all debug entries and live
			 * entries with empty value text.
			 */
			public int usage = -1;
			public AppKind appKind = AppKind.NONE;
			public string name = new string();
			public string packageName = new string();
		}

		public DataArray<App> appList = new DataArray<App>();
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 0;
		if (context.isDebugEnabled()) {
			String[] AppName = { "Angry Birds", "Facebook", "Candy Crush Soda",
					"pet rescue saga", "whatsapp", "twitter", "Hay Day" };

			String[] PackageName = { "com.android.AngryBirds",
					"com.android.Facebook", "com.android.CandyCrushSoda",
					"com.android.petrescuesaga", "com.android.whatsapp",
					"com.android.twitter", "com.android.HayDay" };

			String[] ss = { "5425, 5435", "10034", "1045, 1066", "10977",
					"10029, 10046", "500", "5650" };
			for (int idx = 0; idx < input.count; idx++) {
				Out.App outApp = output.new App();
				int Index = context.getMath().getRandom(0, AppName.length);
				outApp.name = new string(AppName[Index]);
				outApp.packageName = new string(PackageName[Index]);
				output.appList.addItem(outApp);
			}
			status = 200;
		} else {
			context.getDiagnostics().getApplication();
			AppListResult rslt = context.getDiagnostics().getApplication()
					.getForegroundAppList(input.count);
			// The output length follows rslt.value.getCount(), not the requested count.
			for (int idx = 0; idx < rslt.value.getCount(); idx++) {
				com.lannotia.sandy.sandbag.diag.App app =  rslt.value.getItem(idx);
				Out.App outApp = output.new App();
				outApp.name.value = app.displayName;
				outApp.packageName.value = app.packageName;
				// Only non-empty text is parsed; text such as "12a" would throw
				// NumberFormatException from Integer.parseInt and end run.
				if(app.value.length() > 0)
					outApp.usage = Integer.parseInt(app.value);
				outApp.appKind = app.app_kind;
				output.appList.addItem(outApp);
			}
			status = rslt.status;
		}

		return status;
	}
}
