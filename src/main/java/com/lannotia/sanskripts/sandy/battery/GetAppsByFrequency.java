/*
 * Lists apps by how often they are used and returns a status, passing the running flag, day count
 * and requested count to the device. Debug mode fabricates input.count entries from parallel name
 * and package tables with random usage, pausing 1.4 seconds per entry. It collects them in a
 * separate list and assigns that list to the output at the end. The device path asks application
 * diagnostics for the list, passing false as the fourth argument, and copies each entry's name,
 * package, usage and kind.
 */
package com.lannotia.sanskripts.sandy.battery;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.string;

public class GetAppsByFrequency{
	public class In{
		public boolean isRunning = false;
		public int days = 0;
		public int count = 0;
	}

	public class Out{
		public class App{
			public string name = new string();
			public string packageName = new string();
			public double usage = 0;
			public AppKind appKind = AppKind.NONE;
		}

		public DataArray<App> appList = new DataArray<App>();
	}

	public int run(IRuntimeContext context, In input, Out output){
		int result = 0;
		if(context.isDebugEnabled()){
			String[] AppName = {"", "a",
					"AngryBird/saaaaaaaaaaaaaaa(aaaaaa)aaaaaaaaa/aaaaaaaaaaaaaa",
					"Facebaaaaaaaa.aaaaaaaaaa'aaaa.aaaaaaaaaaaaaaaaaa.aaaaook",
					"Candy Cruaaaaaaaaa+aaaaaaaaaaaaaaaaa+aaaaaaaaa#aaaaaaaaash Soda",
					"paaaaaaaaaa&aaaaaaaaaaaaaa'aaaaaaaaaa/aaaaaaaaaaet rescue saga",
					"whaaaaaaaaaaa@aaaaaaaaaaaaaaaa(aaaaaaaaaaa.aaaaaaatsapp",
					"twittaaaaaaaaaaaaaaaa@aaaaaaaaaaa)aaaaaaaaaa@aaaaaaaer",
					"Hay Daaaaaaaaaaaaaa&aaaaaaaa#aaaaaaaaaaaa&aaaaaaaaaaay" };
			String[] PackageName = {"com.lannotia.sandy","com.lannotia.smartcare", "com.android.AngryBirds",
					"com.android.Facebook", "com.android.CandyCrushSoda",
					"com.android.petrescuesaga", "com.android.whatsapp",
					"com.android.twitter", "com.android.HayDay" };
			int Usage[] = { 15, 50, 70, 90, 80, 20, 35 };
			// Entries gather here because the output list is replaced on every pass, so only this
			// list survives to the end.
			DataArray<Out.App> listofApps = new DataArray<Out.App>();
			for(int i = 0; i < input.count; ++i){
				Out.App a = output.new App();
				// The bound comes from AppName, which has nine entries, the same as PackageName.
				int Index = context.getMath().getRandom(0, AppName.length);
				a.name = new string(AppName[Index]);
				a.packageName = new string(PackageName[Index]);
				a.usage = Usage[context.getMath().getRandom(0, Usage.length)];
				listofApps.addItem(a);
				output.appList = new DataArray<Out.App>(); // empty the original results
				try{
					// Each sample entry waits 1.4 seconds, so a count of 5 takes about 7 seconds.
					Thread.sleep(1400);
				}
				catch(InterruptedException e){
					// Restores the interrupt flag so callers can still see it, then stops early;
					// the entries made so far are still returned with status 200.
					Thread.currentThread().interrupt();
					break;
				}
			}
			output.appList = listofApps;
			result = 200;
		} else{
			IApplication apps = context.getDiagnostics().getApplication();
			AppListResult rslt = apps.getAppByFrequencyList(input.isRunning, input.days, input.count,false);
			for(int i = 0; i < rslt.value.getCount(); ++i){
				com.lannotia.sandy.sandbag.diag.App app = rslt.value.getItem(i);
				Out.App a = output.new App();
				a.name = new string(app.displayName);
				a.packageName.value = app.packageName;
				a.usage = context.getMath().toDouble(app.value);
				a.appKind = app.app_kind;
				output.appList.addItem(a);
			}
			result = rslt.status;
		}
		return result;
	}

	private boolean isValid(String string){
		return string != null && !string.isEmpty();
	}
}
