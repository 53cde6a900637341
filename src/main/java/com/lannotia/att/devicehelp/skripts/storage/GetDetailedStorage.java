/*
 * Lists the device storages and queries each one's volume breakdown, folding documents into
 * downloads and deriving other from the storage totals. Each pass overwrites output.info and, when
 * its volume query succeeds, output.volumes, so both end up holding the last storage handled. A
 * failed list query returns its own status; debug mode returns 200.
 */
package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfo;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfoListResult;

public class GetDetailedStorage 
{
    public class Out {
        /* Storage info */
        public StorageInfo info = new StorageInfo();

        /* Storage volume info */
        public DataArray<StorageVolumeInfo> volumes = new DataArray<StorageVolumeInfo>();
    }

	public class In {
        
    }
    /**
    *
    * GetDetailedStorage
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
				for (int index = 0; index < storageCount; index++){					
					if ((sInfo.value.get(index)).removable == true){
					}
					/* every storage is processed, removable or not */
					output.info = sInfo.value.get(index);
					StorageVolumeInfoListResult sVols = context.getDiagnostics()
						.getStorage().getStorageVolumeInfoList(output.info);
					if (sVols.status == 200) {
						for (StorageVolumeInfo storageValue: sVols.value) {
							/* used phone storage*/
							storageValue.downloads += storageValue.documents;
							/* Other phone storage */
							storageValue.other =  sInfo.value.get(index).total -(sInfo.value.get(index).free+
						     storageValue.downloads+storageValue.photosandvideos+storageValue.music+
						     storageValue.apps) ;
							// other is total minus free and the categories; e.g. total 64, free
							// 20, downloads 30, photos 10, music 5, apps 4 gives -5, so downloads
							// drop to 25 and other becomes 0.
							if(storageValue.other < 0) {
								// When downloads cannot absorb the shortfall they stay as they
								// are, but other is still set to 0.
								if(storageValue.downloads > Math.abs(storageValue.other)){
									storageValue.downloads = storageValue.downloads - Math.abs(storageValue.other);
							     }
									storageValue.other = 0;
							}
						}
						output.volumes = sVols.value;
					}
				}
				// Always 200 here, because failed volume queries do not change the result.
				result = sInfo.status;
			}
		}
		return result;
    }
}
