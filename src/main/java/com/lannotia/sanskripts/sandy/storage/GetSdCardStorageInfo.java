/*
 * Finds the first removable storage entry, treated as the SD card, and returns it with its volume
 * list. Outside debug mode run fetches the storage list from the diagnostics storage service and
 * picks the first entry whose removable flag is set. It then fetches that entry's volumes,
 * returning the first non-200 status or 404 along the way. Debug mode instead fills a fixed mock
 * entry and returns 200.
 */
package com.lannotia.sanskripts.sandy.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfo;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfoListResult;
import com.lannotia.sandy.sandbag.string;

public class GetSdCardStorageInfo {
	public class In
	{
	}
	
	public class Out
	{
		public StorageInfo sdCardInfo = new StorageInfo();
		public DataArray<StorageVolumeInfo> volumes = new DataArray<StorageVolumeInfo>();
	}
	
	public int  run(IRuntimeContext context, In input, Out output)
	{
        	if (context.isDebugEnabled()) 
        	{
            	// The mock sets only name, total and free, and volumes stays empty. With total
            	// 8388608 and free 3145728, used is 5242880, five eighths of the total.
            	output.sdCardInfo = new StorageInfo();
        		output.sdCardInfo.name = new string("SD Card");
        		output.sdCardInfo.total = 1024*1024*8;
        		output.sdCardInfo.free = 1024*1024*3;
        	
        		return 200;
        	}
        	else 
        	{
        	    //*****************
        		//Debug not supported
        		//*****************
        		StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
        		if (sInfo.status != 200)
        		{
        			return sInfo.status;
        		}
        		
        		int count = sInfo.value.getCount();
        		for(int i=0;i<count;i++)
        		{
        			if(sInfo.value.get(i).removable)
        			{
        				output.sdCardInfo = sInfo.value.get(i);
        				break;
        			}
        		}

        		// 404 means no removable entry was listed, so sdCardInfo is still the blank
        		// StorageInfo created with Out.
        		if(!output.sdCardInfo.removable)
        			return 404;

        		StorageVolumeInfoListResult sVols = context.getDiagnostics().getStorage().getStorageVolumeInfoList(output.sdCardInfo);
        		if(sVols.status != 200)
        		{
        			return sVols.status;
        		}
        		
        		output.volumes = sVols.value;

        	}
        	
        	return 200;
	}

}
