/*
 * Fills a list of apps ranked by cache usage, with up to the caller's requested count of entries,
 * taking one of two paths chosen by the runtime context's debug flag. In debug mode run builds
 * mock entries from fixed local tables and returns 200. Otherwise it asks the diagnostics
 * application service for its cache-usage list, copies each returned app into an Out.App and
 * returns that call's status. Entries are appended to output.appList, so anything already in it
 * stays.
 */
package com.lannotia.sanskripts.sandy.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.AppKind;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.string;

public class GetAppsByCache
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
        		
        		// Each pass draws a fresh random index, so mock entries can repeat, and a count of
        		// zero or less adds nothing.
        		for(int i = 0;i<input.count;i++)
        		{
        			Out.App app = output.new App();
        			// Name and package are read with this one index so they stay paired.
        			int randomAppId = context.getMath().getRandom(0, appName.length);
        			app.name = new string(appName[randomAppId]);
        			app.packageName = new string(packageName[randomAppId]);
        			// Usage is drawn with a second, independent index, so a mock app's usage does
        			// not follow its name, and appKind keeps its NONE default.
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
        		  AppListResult rslt = application.getAppByCacheUsageList(input.count);
        		  // The loop bound is the size of the returned list, not input.count.
        		  for(int i=0;i<rslt.value.getCount();i++){
        			  com.lannotia.sandy.sandbag.diag.App app = rslt.value.getItem(i);
        			  Out.App outapp = output.new App();
        			  // The text is written into the string objects Out.App already created rather
        			  // than into new ones.
        			  outapp.name.value = app.displayName;
        			  outapp.packageName.value = app.packageName;
        			  // The app's usage value is turned into its string form and then into an int
        			  // by the context's math helper.
        			  outapp.usage = context.getMath().toInt32(app.value.toString());
        			  outapp.appKind = app.app_kind;
        			  output.appList.addItem(outapp);
        		  }
        		
        		
        		return rslt.status;
        	}
	}

}
