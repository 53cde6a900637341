/*
 * Sums total and free space over the device storages into one StorageDetails, counting removable
 * storages as SD card space and the rest as internal memory. For each non-removable storage it
 * also queries the volume breakdown without apps and adds photos, videos, music, documents and
 * downloads into shared totals. The totals are added onto output.storageDetails.value, so they
 * build on whatever that object already holds. A failed storage list query returns its own status.
 */
package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfo;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfoListResult;
import com.lannotia.sandy.sandbag.storage.model.StorageDetails;
import com.lannotia.sandy.sandbag.storage.model.StorageDetailsResult;

public class GetStorageDetails 
{
    public class Out {
        /* Basic info of the last non-removable storage */
        public StorageInfo info = new StorageInfo();

        /* Storage details which has all the details about the devices storage volume */
        public StorageDetailsResult storageDetails = new StorageDetailsResult();
    }

	public class In {
        
    }
    /**
    *
    * GetStorageDetails
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    * 		2. Otherwise the status of the storage info query
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
        } else {
			StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
			if (sInfo.status != 200){
				result = sInfo.status;
			} else {
				int storageCount = sInfo.value.getCount();
				StorageDetails volumes = output.storageDetails.value;
				Bool _isSdCardSupported =  context.getEnrollment().getSdCardDetailFromDbundle();
				// Only an explicit Bool.False marks SD cards unsupported; every other value counts
				// as supported.
				volumes.isSdCardSupported = _isSdCardSupported == Bool.False ? false : true;
				for (int index = 0; index < storageCount; index++){					
					if ((sInfo.value.get(index)).removable == true){
						volumes.isSdCardInstalled = true;
						// For example, two removable storages of 32 and 64 total give
						// sdCardTotalMemory 96 and set isSdCardInstalled.
						volumes.sdCardTotalMemory +=(sInfo.value.get(index)).total;
						volumes.sdCardFreeMemory +=(sInfo.value.get(index)).free;	
					} else 
				     {					
						volumes.internalMemoryTotal += (sInfo.value.get(index)).total;
						volumes.internalMemoryFree += (sInfo.value.get(index)).free;
						output.info = sInfo.value.get(index);
						StorageVolumeInfoListResult sVols = context.getDiagnostics().getStorage().getStorageVolumeWithoutApps(output.info);
						// A failed volume query skips only this storage's media counts; its total
						// and free have already been added.
						if (sVols.status == 200) {
							for (StorageVolumeInfo storageValue: sVols.value) {
								volumes.photos += storageValue.photos;
								volumes.videos += storageValue.videos;
								volumes.audio += storageValue.music;
								volumes.documents += storageValue.documents;
								volumes.downloads += storageValue.downloads;
							}
						}
					}
				}
				result = sInfo.status;
			}
		}
		return result;
    }
}
