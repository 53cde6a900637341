/*
 * Answers storage diagnostics requests by querying device paths under /dev/storage through the
 * inherited get, exec and getAttributes calls. It turns the returned data objects into the storage
 * interface's result types. Most methods create a result and pass a path, a timeout and a
 * Reference holding an empty data object. They copy fields across only when the Reference still
 * holds data after the call. The status comes from the call itself, and exceptions thrown inside
 * the try blocks end as a Failure status rather than reaching the caller. The class keeps no
 * fields of its own.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AppFrequencyArgsData;
import com.lannotia.diagnostics.modules.data.JunkFilesData;
import com.lannotia.diagnostics.modules.data.OldMediaData;
import com.lannotia.diagnostics.modules.data.StorageData;
import com.lannotia.diagnostics.modules.data.StorageVolumeData;
import com.lannotia.diagnostics.modules.data.TotalCacheData;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.messages.datatype.UINT_32;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IStorage;
import com.lannotia.sandy.sandbag.diag.OldMediaSize;
import com.lannotia.sandy.sandbag.diag.OldMediaSizeResult;
import com.lannotia.sandy.sandbag.diag.StorageInfo;
import com.lannotia.sandy.sandbag.diag.StorageInfoListResult;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfo;
import com.lannotia.sandy.sandbag.diag.StorageVolumeInfoListResult;
import com.lannotia.sandy.sandbag.diag.TotalAppCacheSize;
import com.lannotia.sandy.sandbag.diag.TotalCacheSizeResult;
import com.lannotia.sandy.sandbag.storage.model.JunkInfo;
import com.lannotia.sandy.sandbag.storage.model.JunkInfoResult;
import com.lannotia.sandy.sandbag.string;

import java.util.ArrayList;

/**
 * Storage class would handle the following diagnostics actions
 * - Storage Information
 * - Volume Information
 */
public class Storage extends DiagInternals implements IStorage {
	/**
	 * Protected, so instances are made from this package or subclasses; the controller goes to the
	 * base class.
	 */
	protected Storage(DiagnosticsController controller) {
		super(controller);
	}

	/**
	 * Gets a list of storage objects
	 */
	@Override
	public StorageInfoListResult getStorageInfoList() {
		StorageInfoListResult result = new StorageInfoListResult();

		// Each attribute name under the list path is treated as a storage name and reused in that
		// storage's info path, e.g. a child named X is read from /dev/storage/list/X/info.
		String[] children = getAttributes("/dev/storage/list");
		
		for (String child : children) {
			// The try sits inside the loop, so one storage whose read throws marks Failure but the
			// remaining children are still read.
			try {
				// A null in the Reference after the call means no data: that child is skipped
				// entirely and its status is not recorded.
				Reference<StorageData> storage = new Reference<StorageData>(new StorageData());  
				int status = get(String.format("/dev/storage/list/%s/info", child), storage, 60000);
				if(storage.get() != null)
				{
					StorageInfo item = new StorageInfo();
					item.free = storage.get().free;
					item.removable = storage.get().isRemovable;
					item.name.value = child;
					item.total = storage.get().total;
					result.value.add(item);
					// The status is overwritten by every child that came back, so it reflects
					// only the last of them. A 420 from an earlier child is lost if a later child
					// succeeds.
					result.status=status;
				}
			} catch (Exception e) {
				ApLog.printStackTrace(e);
				result.status = ExecutionStatusCodes.Failure;
			}
		}
		
		// With no children the list is empty and status keeps the value the result object was
		// constructed with.
		return result;
	}

	/**
	 * Gets a list of Storage Volume objects
	 */
	@Override
	public StorageVolumeInfoListResult getStorageVolumeInfoList(
			StorageInfo storage) {

		StorageVolumeInfoListResult result = new StorageVolumeInfoListResult();
		try {
			Reference<StorageVolumeData> storageVolData = new Reference<StorageVolumeData>(new StorageVolumeData());
			// A null storage argument throws inside the try and ends as Failure; the list never
			// holds more than one volume entry.
			int status = get(String.format("/dev/storage/list/%s/volumes", storage.name.value), storageVolData,60000);
			if(storageVolData.get() != null)
			{
				// Fields are copied only on an Ok status, so data returned with any other status
				// is dropped.
				if (status == ExecutionStatusCodes.Ok) {
					StorageVolumeInfo volumeInfo =  new StorageVolumeInfo();
					volumeInfo.other = storageVolData.get().other;
					volumeInfo.apps = storageVolData.get().apps;
					volumeInfo.downloads = storageVolData.get().downloads;
					volumeInfo.media = storageVolData.get().media;
					volumeInfo.misc = storageVolData.get().misc;
					volumeInfo.music = storageVolData.get().music;
					volumeInfo.photosandvideos = storageVolData.get().photosandvideos;
					// The storage name is taken from the returned data, not from the argument.
					volumeInfo.storageName.value = storageVolData.get().storageName;
					volumeInfo.photos = storageVolData.get().photos;
					volumeInfo.videos = storageVolData.get().videos;
					volumeInfo.documents = storageVolData.get().documents;
					result.value.add(volumeInfo);
				}
				// The get status is reported whenever data came back. When it is not 200 the list
				// is returned empty. When the data is null, the status keeps its initial value.
				result.status=status;
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}

	/**
	 * Gets the Storage Volume object without the apps breakdown
	 */
	@Override
	public StorageVolumeInfoListResult getStorageVolumeWithoutApps(
			StorageInfo storage) {

		StorageVolumeInfoListResult result = new StorageVolumeInfoListResult();
		try {
			Reference<StorageVolumeData> storageVolData = new Reference<StorageVolumeData>(new StorageVolumeData());
			// Same request and mapping as getStorageVolumeInfoList; only the path segment differs,
			// and the apps field is still copied from whatever comes back.
			int status = get(String.format("/dev/storage/list/%s/volumesWithoutApps", storage.name.value), storageVolData,60000);
			if(storageVolData.get() != null)
			{
				if (status == ExecutionStatusCodes.Ok) {
					StorageVolumeInfo volumeInfo =  new StorageVolumeInfo();
					volumeInfo.other = storageVolData.get().other;
					volumeInfo.apps = storageVolData.get().apps;
					volumeInfo.downloads = storageVolData.get().downloads;
					volumeInfo.media = storageVolData.get().media;
					volumeInfo.misc = storageVolData.get().misc;
					volumeInfo.music = storageVolData.get().music;
					volumeInfo.photosandvideos = storageVolData.get().photosandvideos;
					volumeInfo.storageName.value = storageVolData.get().storageName;
					volumeInfo.photos = storageVolData.get().photos;
					volumeInfo.videos = storageVolData.get().videos;
					volumeInfo.documents = storageVolData.get().documents;
					result.value.add(volumeInfo);
				}
				result.status=status;
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;
	}
	
	@Override
	public SResultValue wipeStorageVolume(string volumeName) {
		return null;
	}

	/**
	 * Clear cache data
	 */
	@Override
	public SResultValue clearCacheData() {
		SResultValue result = new SResultValue();
		try {
			// On an exception the status stays at 420.
			result.status = ExecutionStatusCodes.Failure;
			// The command returns no data, so its status is the only outcome, waited on with a
			// timeout of 25000.
			result.status = exec( "/dev/storage/clear-cache", 25000);			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}
 
	@Override
	public SResultValue copyData(string source, string destination) {
		return null;
	}
	
	/**
	 * Get the total cache size of the all apps.
	 */
	@Override
	public TotalCacheSizeResult getTotalCacheSize() {
		TotalCacheSizeResult result=new TotalCacheSizeResult();
		try 
		{
			Reference<TotalCacheData> totalCacheData= new Reference< TotalCacheData>(new TotalCacheData());
			// Status is stored before the data check, so a returned size is copied even when the
			// status is not Ok; exceptions become Failure without being logged.
			result.status=get("/dev/storage/cache-size", totalCacheData, 60000);
			if(totalCacheData.get()!= null){
				result.value.totalCacheSize =totalCacheData.get().totalCacheSize;
			}
			
		}
		catch (Exception e) {
			result.status=ExecutionStatusCodes.Failure;
		}
		return result;
	}
	
	/**
	 * Get the old media files.
	 */
	@Override
	public OldMediaSizeResult getOldMediaSize(int days) {
		
		OldMediaSizeResult result=new OldMediaSizeResult();
		
		try{
			INT_16 value=new INT_16();
			// The cast keeps only the low 16 bits, so a days value outside the short range wraps:
			// 40000 becomes -25536 before it is sent.
			value.setData((short)days);
			
			Reference<OldMediaData> oldMediaData= new Reference<OldMediaData>(new OldMediaData());
			result.status=exec( "/dev/storage/media-size",value,oldMediaData,20000);

			
			// Only the image and video counts are copied; with no data, result.value keeps its
			// initial fields.
			if(oldMediaData.get()!=null){
				result.value.imageFileCount=oldMediaData.get().imageFileCount;
				result.value.videoFileCount=oldMediaData.get().videoFileCount;
			}
			
		}
		catch (Exception e) {
			result.status=ExecutionStatusCodes.Failure;
		}
		
		return result;
	}
	
	/**
	 * To uninstall and unused app i.e the app which have not used for some time.
	 */
	@Override
	public NumericResult uninstallAppsByFrequency(boolean running , int days, int appsCount) 
	{
		
		NumericResult result=new NumericResult();
		
		// The days value becomes the interval and appsCount the count, and running is passed
		// through unchanged.
		AppFrequencyArgsData argsData =new AppFrequencyArgsData();
		argsData.count= appsCount;
		argsData.interval= days;
		argsData.running= running;
		argsData.getsize=false;
		
		
		try{
			Reference<UINT_32> uninstalledCount=new Reference<UINT_32>(new UINT_32());

				// The timeout grows with the requested count: appsCount 100 gives 100 * 3 + 20000
				// = 20300.
				result.status = exec("/dev/storage/uninstall-unused", argsData,uninstalledCount, appsCount * 3 + 20000);
				// -1.0 marks that no count came back, which keeps it apart from a real count of
				// zero; the status from exec is kept either way.
				if (uninstalledCount.get() == null)
					result.value = -1.0;
				else
					result.value = uninstalledCount.get().getData().doubleValue();
		}
		catch (Exception e) {
			ApLog.printStackTrace(e);
			result.status=ExecutionStatusCodes.Failure;
		}
		
		return result;
	}
	
	@Override
	public JunkInfoResult getJunkFileInfo() {
		JunkInfoResult result=new JunkInfoResult();
		try 
		{
			Reference<JunkFilesData> junkFilesData= new Reference< JunkFilesData>(new JunkFilesData());
			// As in getTotalCacheSize, status is set before the data check and exceptions become
			// Failure without logging.
			result.status=get("/dev/storage/junk-files-scan", junkFilesData, 60000);
			if(junkFilesData.get()!= null){
				result.value.name = junkFilesData.get().jName;
				result.value.path = junkFilesData.get().jPath;
				result.value.size = junkFilesData.get().jSize;
				result.value.isVisible =junkFilesData.get().jIsVisible;
				result.value.isChild  =junkFilesData.get().jIsChild ;
				result.value.name = junkFilesData.get().jName;
				// The root's children list is replaced only when the scan returned at least one
				// child; otherwise result.value.children stays as constructed.
				if(junkFilesData.get().jChildren!=null && junkFilesData.get().jChildren.size() >0)
				{
				  result.value.children  = new ArrayList<JunkInfo>();
				  for(JunkFilesData data: junkFilesData.get().jChildren)
				  {			    	
			    	 JunkInfo info =new JunkInfo();
			    	 info.name = data.jName;
			    	 info.path = data.jPath;
			    	 info.size = data.jSize;
			    	 info.isVisible =data.jIsVisible;
			    	 info.isChild  =data.jIsChild ;
			    	 info.name = data.jName;
		    		 // Only two levels below the root are copied: grandchildren are added, but
		    		 // their own jChildren are not read, so deeper entries are dropped.
		    		 if(data.jChildren!=null && data.jChildren.size()> 0)
		    		  {
		    			
		    			   for(JunkFilesData childData: data.jChildren)
		    			   {
			    			   JunkInfo childInfo = new JunkInfo();
			    			   childInfo.name = childData.jName;
			    			   childInfo.path =childData.jPath;
			    			   childInfo.size =childData.jSize;
			    			   childInfo.isVisible = childData.jIsVisible;
			    			   childInfo.isChild =childData.jIsChild ;
			    			   childInfo.name = childData.jName;
			    			
			    			   info.children.add(childInfo);
		    			   }
		    		  }
			    	  result.value.children.add(info);
				  }	
			   }
			}
		}
		catch (Exception e) {
			result.status=ExecutionStatusCodes.Failure;
		}
		return result;
	}
	
	@Override
	public SResultValue deleteJunkFiles(DataArray<JunkInfo> junkInfoList) {
		
		// The request is a single wrapper whose jChildren holds one entry per input item, each
		// carrying its own children; the wrapper's other fields are not set here.
		JunkFilesData junkfilesData =new JunkFilesData();
		// A null or empty list still reaches the exec call, with a wrapper that has no children.
		if(junkInfoList!=null &&  junkInfoList.getCount() > 0)
		{
			  for(JunkInfo info:junkInfoList)
			  {			    	
		    	 JunkFilesData jnFileData = new  JunkFilesData();
		    	 jnFileData.jSize =info.size;
		    	 jnFileData.jName =info.name ;
		    	 jnFileData.jPath =info.path;		    	 		    	 
	    		 // Only one level of children is converted, so children of those children are not
	    		 // sent.
	    		 for(JunkInfo fileInfo:info.children)
	    		 {
		    		JunkFilesData fileData= new JunkFilesData();
		    		fileData.jSize =fileInfo.size;
		    		fileData.jName = fileInfo.name;
		    		fileData.jPath = fileInfo.path ;
		    		fileData.jIsVisible =fileInfo.isVisible;
		    		fileData.jIsChild=fileInfo.isChild;
		    		jnFileData.jChildren.add(fileData);
	    		  }
	    		 junkfilesData.jChildren.add(jnFileData);
			 }
		}
		
		SResultValue result = new SResultValue();		
		try {
			// On an exception the status stays at 420.
			result.status = ExecutionStatusCodes.Failure;
			// Uses the same timeout as clearCacheData, and the returned status is the only output.
			result.status = exec( "/dev/storage/clear-junk-files",junkfilesData, 25000);
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}

}
