/*
 * Lists apps by battery usage for a requested count and copies each one into the output list. In
 * debug mode it builds input.count made-up entries by drawing a random index into parallel name
 * and package tables and a separate random usage, so usage is unrelated to the chosen app.
 * Otherwise it asks the application diagnostics for the list, converts each device entry and
 * returns the device status.
 */
package com.lannotia.sanskripts.sandy.battery;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.string;

public class GetAppsByBatteryUsage{
	public class In{
		public int count = 0;
	}

	public class Out{
		public class App{
			public string name = new string();
			public string packageName = new string();
			public double usage = 0;
			/**
			 * Stays NONE for debug entries, since that path never sets it.
			 */
			public AppKind appKind = AppKind.NONE;
		}

		public DataArray<App> appList = new DataArray<App>();
	}

	public int run(IRuntimeContext context, In input, Out output){
		int result = 0;
		if(context.isDebugEnabled()){
			String[] AppName = { "Angry Birds", "Facebook", "Candy Crush Soda",
					"pet rescue saga", "whatsapp", "twitter", "Hay Day" };
			String[] PackageName = { "com.android.AngryBirds",
					"com.android.Facebook", "com.android.CandyCrushSoda",
					"com.android.petrescuesaga", "com.android.whatsapp",
					"com.android.twitter", "com.android.HayDay" };
			int Usage[] = { 15, 50, 70, 90, 80, 20, 35 };
			for(int i = 0; i < input.count; ++i){
				Out.App a = output.new App();
				// One index reads both tables, so each name stays paired with its own package.
				int Index = context.getMath().getRandom(0, AppName.length);
				a.name = new string(AppName[Index]);
				a.packageName = new string(PackageName[Index]);
				a.usage = Usage[context.getMath().getRandom(0, Usage.length)];
				output.appList.addItem(a);
			}
			result = 200;
		} else{
			IApplication apps = context.getDiagnostics().getApplication();
			AppListResult rslt = apps.getAppByBatteryUsageList(input.count);
			for(int i = 0; i < rslt.value.getCount(); ++i){
				com.lannotia.sandy.sandbag.diag.App app = rslt.value.getItem(i);
				// A missing package name is replaced with an empty string on the device entry
				// itself before copying.
				if(app.packageName == null) app.packageName = "";
				Out.App a = output.new App();
				a.name.value = app.displayName;
				a.packageName.value = app.packageName;
				a.usage = context.getMath().toDouble(app.value);
				a.appKind = app.app_kind;
				output.appList.addItem(a);

			}
			result = rslt.status;
		}
		return result;
	}
}
