/*
 * Finds the non-removable storage entry reported by the diagnostics storage service and returns it
 * with its volume list. Outside debug mode run fetches the storage list and returns its status if
 * that is not 200. Otherwise it looks up volumes for each non-removable entry it visits. Debug
 * mode returns 200 with both outputs at their initial empty values.
 */
package com.lannotia.sanskripts.sandy.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfo;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfoListResult;

public class GetInternalStorageInfo
{
	public class In
	{}
	
	public class Out
	{
		public StorageInfo info = new StorageInfo();
		public DataArray<StorageVolumeInfo> volumes = new DataArray<StorageVolumeInfo>();
	}
	
	public int  run(IRuntimeContext context, In input, Out output)
	{
        	if (context.isDebugEnabled()) 
        	{
        	    // running with debug option set to true: no mock data
        		return 200;
        	}
        	else 
        	{
        	    // running in production environment
        	    //*****************
        		//Debug not supported
        		//*****************
        		StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
        		if (sInfo.status != 200)
        		{
        			return sInfo.status;
        		}
        		
        		int count = sInfo.value.getCount();
        		// There is no break, so when several entries are non-removable, the last one ends
        		// up in info and its volumes in volumes.
        		for(int i=0;i<count;i++)
        		{
        			if(!sInfo.value.get(i).removable)
        			{
        				output.info = sInfo.value.get(i);

        				StorageVolumeInfoListResult sVols = context.getDiagnostics().getStorage().getStorageVolumeInfoList(output.info);
        				// A failed volume lookup keeps the previous volumes, and run still returns
        				// 200.
        				if(sVols.status == 200)
        				{
        					output.volumes = sVols.value;
        				}
        			}
        		}

        	}
        	
        	return 200;
	}

}
