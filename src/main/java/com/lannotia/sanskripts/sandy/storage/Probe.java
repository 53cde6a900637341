/*
 * Reports how full non-removable storage is as a whole-number percentage in output.usage. Debug
 * mode stores a random value from getRandom(20, 100), while production derives the percentage from
 * the diagnostics storage list.
 */
package com.lannotia.sanskripts.sandy.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;

public class Probe 
{
	public class In 
	{
		public In() 
		{
		}
	}

	public class Out 
	{
		public long usage;
	}
	
	public int   run(IRuntimeContext context, In input, Out output)
	{
        	if (context.isDebugEnabled()) 
        	{
        		output.usage = context.getMath().getRandom(20, 100);
        		return 200;
        	}
        	else 
        	{
        		 StorageInfoListResult sInfo = context.getDiagnostics().getStorage().getStorageInfoList();
        		 if (sInfo.status != 200)
        		 {
        			return sInfo.status;
        		 }
        		
        		 int count = sInfo.value.getCount();
        		 // Every non-removable entry with used space overwrites usage, so the last such
        		 // entry wins. If none has any, usage keeps its prior value.
        		 for(int i=0;i<count;i++)
        		 {
        			 if(!sInfo.value.get(i).removable)
        			 {
        				 long used = sInfo.value.get(i).total-sInfo.value.get(i).free;
        				 if(used>0){
        					 // For total 200 and free 50, used is 150, giving 75.0 and a rounded
        					 // percent of 75.
        					 double usage =  (double)used/(double)sInfo.value.get(i).total*100;
        					 long percent = Math.round(usage);
        					 output.usage  = percent;
        				 }

        			 }
        		 }
        		 return sInfo.status;
        	}
        	
	}
}
