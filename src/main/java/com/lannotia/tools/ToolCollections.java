/*
 * Maps module ids to "package/class" service strings, found by reflection over the services
 * declared in the app's own manifest. Only classes assignable to ToolService that have a readable
 * MODULE_ID field are recorded. The static table is loaded lazily by get and contains while it is
 * empty, and it is shared by every caller. get turns an entry back into a ComponentName and
 * confirms that PackageManager knows the service before returning it, and returns null otherwise.
 */
package com.lannotia.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.SparseArray;

import com.lannotia.core.logger.ApLog;

import java.util.regex.Pattern;

/**
 * Package level configuration class for Tools
 */
public class ToolCollections
{
	private static final Pattern PATTERN = Pattern.compile("([a-zA-Z_0-9\\.]*)/([a-zA-Z_0-9\\.]*)");
	/**
	 * Keyed by MODULE_ID. A later service with the same id overwrites an earlier one.
	 */
	private static SparseArray<String> tools = new SparseArray<String>();
	
	public static void loadTools(Context context)
	{
		try
		{
			PackageInfo toolPack = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			// services is null when the manifest declares none
			for (ServiceInfo si : toolPack.services != null ? toolPack.services : new ServiceInfo[0])
			{
				String srvcName = "";
				// A relative name is joined to the package name, for example ".Svc" in package "p"
				// becomes "p.Svc".
				if(si.name.startsWith("."))
				{
					srvcName = context.getPackageName() + si.name;
				}
				else
				{
					srvcName = si.name;
				}
				
				try
				{
					Class clazz = Class.forName(srvcName);
					if(ToolService.class.isAssignableFrom(clazz))
					{
						// Reads a static field, since getInt is given a null instance.
						int MODULE_ID = clazz.getField("MODULE_ID").getInt(null);
						// Stored as "package/class" so that ComponentName.unflattenFromString can
						// split it at the slash.
						tools.put(MODULE_ID, context.getPackageName() + "/" + srvcName);
					}
				}
				catch (ClassNotFoundException e)
				{
					ApLog.printStackTrace(e);
				}
				catch (NoSuchFieldException e)
				{
					ApLog.printStackTrace(e);
				}
				catch (IllegalAccessException e)
				{
					ApLog.printStackTrace(e);
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			ApLog.printStackTrace(e);
		}
	}

	/*
	 * Retrieving component name
	 */
	public static ComponentName get(Context context, int moduleId)
	{
		// If loading found no tools, the table stays empty and every later call scans the manifest
		// again.
		if(tools.size()==0)
		{
			loadTools(context);
		}
		
		String name = tools.get(moduleId);
		if(name != null)
		{
			try
			{
				ComponentName cn = ComponentName.unflattenFromString(name);
				if(cn != null)
				{
					// check package name and service class exists
					context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
	
					return cn;
				}
				else
				{
					ApLog.e("ComponentName is not valid", name);
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				ApLog.printStackTrace(e);
			}
		}
		
		return null;
	}

	public static boolean contains(Context context, int resolvedModuleId)
	{
		if(tools.size()==0)
		{
			loadTools(context);
		}

		ApLog.i("Tools Size", tools.size());

		boolean result = true;
		// indexOfKey returns a negative value only when the id is absent.
		if(tools.indexOfKey(resolvedModuleId) < 0)
			result = false;

		return result;
	}
}
