/*
 * Fills a list of apps ranked by storage usage for a requested count, switching on the runtime
 * context's debug flag. With debug on, run returns 200 after adding mock apps drawn at random from
 * fixed local tables. With debug off, it fetches the storage-usage list from the diagnostics
 * application service, copies every item into an Out.App with kind, names and usage, and passes
 * back that service's status. New entries are added after whatever output.appList already holds.
 */
package com.lannotia.sanskripts.sandy.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.string;

public class GetAppsByStorage
{
	public class In
	{
		public int count = 0;
	}
	
	public class Out
	{
		public class App
		{
			public AppKind appKind = AppKind.NONE;
			public string name = new string();
			public string packageName = new string();
			public int usage = 0;
		}
		
		public DataArray<App> appList = new DataArray<App>();
	}
	
	public int  run(IRuntimeContext context, In input, Out output)
	{
        	if (context.isDebugEnabled()) 
        	{
        	    // running with debug option set to true: return mock results
        		String appName[] = {"Angry Birds","Facebook","Candy Crush Soda","pet rescue saga","whatsapp","twitter","Hay Day"};
        		String packageName[] = {"com.android.AngryBirds","com.android.Facebook","com.android.CandyCrushSoda","com.android.petrescuesaga","com.android.whatsapp","com.android.twitter","com.android.HayDay"};
        		int usage[] = {150000000,190000000,120000000,90000000,18000000,50000000,2000000050};
        		
        		// A random index is drawn on every pass, so the same mock app may appear more than
        		// once, and a count of zero or less yields an empty list.
        		for(int i = 0;i<input.count;i++)
        		{
        			Out.App app = output.new App();
        			// This one index feeds both name and package, keeping them consistent with
        			// each other.
        			int randomAppId = context.getMath().getRandom(0, appName.length);
        			app.name = new string(appName[randomAppId]);
        			app.packageName = new string(packageName[randomAppId]);
        			// Usage comes from its own random draw, unrelated to the chosen app, and
        			// appKind is left as NONE.
        			app.usage = usage[context.getMath().getRandom(0, usage.length)];
        			output.appList.addItem(app);
        			// mock data added
        		}
        		
        		return 200;
        	}
        	else 
        	{
        	    // running in production environment
        		IApplication application = context.getDiagnostics().getApplication();
        		AppListResult rslt = application.getAppByStorageUsageList(input.count);
        		// Iteration follows the returned list's size, which the code does not compare with
        		// input.count.
        		for(int i=0;i<rslt.value.getCount();i++){
        			com.lannotia.sandy.sandbag.diag.App app = rslt.value.getItem(i);
        			Out.App outapp = output.new App();
        			outapp.name.value = app.displayName;
        			outapp.packageName.value = app.packageName;
        			// The usage value goes through its string form so the math helper can convert
        			// it to an int.
        			outapp.usage = context.getMath().toInt32(app.value.toString());
        			outapp.appKind = app.app_kind;
        			output.appList.addItem(outapp);
        		}

        		return rslt.status;
        	}
	}

}
