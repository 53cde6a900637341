/*
 * Fills appList with up to count apps, each with a name, package name, usage figure and kind, and
 * returns a status code. In debug mode each entry comes from parallel sample arrays picked by
 * random index, and the status is fixed at 200. Otherwise each entry is copied from the list
 * returned by the application diagnostics' memory-usage query, and that query's status is
 * returned.
 */
package com.lannotia.sanskripts.sandy.memory;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.string;

public class GetAppsByMemoryUsage {

	public class In {
		public int count = 0;
	}

	public class Out {
		public class App {
			public AppKind appKind = AppKind.NONE;
			public string name = new string();
			public string packageName = new string();
			public int usage = 0;
		}

		public DataArray<App> appList = new DataArray<App>();
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 0;

		if(context.isDebugEnabled()) {
			String[] AppName =
			{
					"Angry Birds",
					"Facebook",
					"Candy Crush Soda",
					"pet rescue saga",
					"whatsapp",
					"twitter",
					"Hay Day"
			};

			String[] PackageName =
			{
					"com.android.AngryBirds",
					"com.android.Facebook",
					"com.android.CandyCrushSoda",
					"com.android.petrescuesaga",
					"com.android.whatsapp",
					"com.android.twitter",
					"com.android.HayDay"
			};
			int[] Usage = {150000000, 190000000, 120000000, 90000000, 18000000,
					50000000, 2000000050};
			// Debug mode adds exactly count entries, so a count of zero or less leaves appList
			// empty. One index feeds both name and packageName to keep each pair matched. Usage is
			// drawn with its own random index, so it need not belong to that app.
			for (int idx = 0; idx < input.count; idx++) {
				Out.App outApp = output.new App();
				int Index = context.getMath().getRandom(0, AppName.length);
				outApp.name = new string(AppName[Index]);
				outApp.packageName = new string(PackageName[Index]);
				outApp.usage = Usage[context.getMath().getRandom(0, Usage.length)];
				output.appList.addItem(outApp);
			}
			status = 200;
		}
		else
		{
			IApplication apps = context.getDiagnostics().getApplication();
			AppListResult rslt = apps.getAppByMemUsageList(input.count);
			for (int idx = 0; idx < rslt.value.getCount(); idx++) {
				com.lannotia.sandy.sandbag.diag.App app = rslt.value.getItem(idx);
				Out.App outApp = output.new App();
				// Live values are written into the string objects each App already holds, whereas
				// the debug branch replaces those objects.
				outApp.name.value = app.displayName;
				outApp.packageName.value = app.packageName;
				// The raw value is rendered as text and converted by the runtime math helper to
				// fit the int usage field.
				outApp.usage = context.getMath().toInt32(app.value
						.toString());
				outApp.appKind = app.app_kind;
				output.appList.addItem(outApp);
			}
			status = rslt.status;
		}
		return status;
	}
}
