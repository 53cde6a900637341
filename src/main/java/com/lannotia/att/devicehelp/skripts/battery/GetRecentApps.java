/*
 * Lists foreground apps as entries holding name, package, usage and kind, asking the application
 * module for in.count of them. Debug mode builds the entries from fixed sample names instead of
 * querying the device.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.string;

public class GetRecentApps {

	public class In {

		public int count = 0;

	}

	public class Out {

		public class App {
			/**
			 * Stays -1 when the app reports no usage value, and in debug mode.
			 */
			public int usage = -1;
			public AppKind appKind = AppKind.NONE;
			public string name = new string();
			public string packageName = new string();
		}

		public DataArray<App> appList = new DataArray<App>();

	}

	public int run(IRuntimeContext ctx, In in , Out out) {
		if (true == ctx.isDebugEnabled()) {
            String[] AppName = {"Angry Birds","Facebook","Candy Crush Soda","pet rescue saga","whatsapp","twitter","Hay Day"};
            String[] PackageName={"com.android.AngryBirds","com.android.Facebook","com.android.CandyCrushSoda",
                    "com.android.petrescuesaga","com.android.whatsapp","com.android.twitter","com.android.HayDay"};
            String[] ss = {"5425, 5435","10034","1045, 1066","10977","10029, 10046","500","5650"};

  			for (int i = 1; i < in.count; i++){
    			Out.App app = out.new App();
    			// A random index picks a name and its matching package from the two parallel
    			// arrays, so those arrays must keep the same length and order; usage and appKind
    			// keep their defaults.
    			int value = ctx.getMath().getRandom(0, AppName.length);
    					
    			app.name = new string(AppName[value]);
    			app.packageName = new string(PackageName[value]);

    			out.appList.addItem(app);
    		}
     		return 200;
        }

        ctx.getDiagnostics().getApplication();
		AppListResult rslt = ctx.getDiagnostics().getApplication().getForegroundAppList(in.count);
		for (int i = 0; i < rslt.value.getCount(); i++){
			com.lannotia.sandy.sandbag.diag.App item = rslt.value.getItem(i);
			Out.App appOut = out.new App();
			appOut.name.value = item.displayName;
			appOut.packageName.value = item.packageName;
			// An empty usage string leaves usage at -1, while a non-numeric one makes
			// Integer.parseInt throw NumberFormatException.
			if (item.value.length() > 0)
				appOut.usage = Integer.parseInt(item.value);
     		appOut.appKind = item.app_kind;
			out.appList.addItem(appOut);
		}

		return 200;
	}

}
