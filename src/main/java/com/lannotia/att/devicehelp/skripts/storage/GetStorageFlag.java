package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;

public class GetStorageFlag 
{
    public class Out {
        /* Set when a non-removable storage has less than 10% free space */
        public boolean flag;
    }

	public class In{
    }
    /**
    * GetStorageFlag
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *      	200 -> Success
    *      	420 -> Failure
    * 
    *****************************************************/
    
	public int run(IRuntimeContext context, In input, Out output) 
	{
		int result = 200;
		
		if (context.isDebugEnabled()){
            // In debug mode the flag is forced to false.
            output.flag = false;
        } else {
			/* short delay before querying the storage */
			try
			{ Thread.sleep(100);}
			catch(Exception e){
			}
			
			StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
			if (sInfo.status != 200){
				result = 420;
			} else {
				int storageCount = sInfo.value.getCount();
				for (int index = 0; index < storageCount; index++){					
					if ((sInfo.value.get(index)).removable == true){
					} else 
				     {					
						long total = (sInfo.value.get(index)).total;
						long free = (sInfo.value.get(index)).free;
						// A storage with no used space is skipped.
						if(total-free!= 0)
						{
							// Integer arithmetic runs before the double conversion. For example,
							// total 1005 gives 10050/100 = 100, and rounding leaves 100.
							double value = 10*total/100;		
							long res = Math.round(value);
							if(free < res) {
								// Any one internal storage below the threshold sets the flag, and
								// it is never reset.
								output.flag = true;
							}
						}
					}
				}
			}
		}
		return result;
    }
}
