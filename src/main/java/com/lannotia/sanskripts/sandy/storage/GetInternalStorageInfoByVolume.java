/*
 * Returns the volume list of the first non-removable storage entry reported by the diagnostics
 * storage service. Outside debug mode run stops at the first failure. That is a non-200 status
 * from the storage list, 404 when no non-removable entry exists, or the volume lookup's own
 * status. Only when every step succeeds does it replace output.volumes and return 200. Debug mode
 * returns 200 with volumes left empty.
 */
package com.lannotia.sanskripts.sandy.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfo;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfoListResult;

public class GetInternalStorageInfoByVolume
{
	public class In
	{}
	
	public class Out
	{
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
        		// Null marks that no non-removable entry has been found yet, and the break keeps
        		// the first match rather than the last.
        		StorageInfo info = null;
        		for(int i=0;i<count;i++)
        		{
        			if(!sInfo.value.get(i).removable)
        			{
        				info = sInfo.value.get(i);
        				break;
        			}
        		}
        		
        		if(info == null)
        			return 404;

        		StorageVolumeInfoListResult sVols = context.getDiagnostics().getStorage().getStorageVolumeInfoList(info);
        		if(sVols.status != 200)
        		{
        			return sVols.status;
        		}
        		
        		output.volumes = sVols.value;

        	}
        	
        	return 200;
	}

}
