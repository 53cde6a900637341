package com.lannotia.smartcare.sandra;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.lannotia.core.utils.FileUtils;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ITutorialManager;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.tutorials.Constants;
import com.lannotia.tutorials.xml.model.Meta;
import com.lannotia.tutorials.xml.serialization.TutorialXmlImporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

class TutorialManager implements ITutorialManager
{
	private static final String TAG = "TutorialManager";
	/**
	 * Default names, used below API 26; the constructor replaces both for O (26 and 27) and for P
	 * (28) and up.
	 */
	private String astorFileName = "astors.zip";
	private String guidesMappingFileName = "guides_mapping.json";
	/**
	 * Unlike the two names above, the config name is the same on every API level, and
	 * updateCachedTutorialsFromBundle falls back to the APK assets for it.
	 */
	static final String guidesConfigFileName = "guide_config.json";
	private final Context context;
	
	public TutorialManager(Context context) {
		this.context = context;
		// The P test must come first, because every P-or-later device also passes the O test and
		// would otherwise get the O names.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //Android P
			astorFileName = "astors_os_9.zip";
			guidesMappingFileName = "guides_mapping_os_9.json";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O
			astorFileName = "astors_os_8.zip";
			guidesMappingFileName = "guides_mapping_os_8.json";
        }
	}

	/**
	 * Reads the whole stream line by line, appending "\n" after each line, so the result always
	 * ends with a newline even if the input did not. It decodes with the platform default charset,
	 * and closing the reader also closes the wrapped stream.
	 */
	static String convertStreamToString(InputStream is) throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line).append("\n");
	    }
	    reader.close();
	    return sb.toString();
	}

	static String getStringFromFile (File file) throws Exception {
	    FileInputStream fin = new FileInputStream(file);
	    String ret = convertStreamToString(fin);
	    //Make sure you close all streams.
	    fin.close();        
	    return ret;
	}
	
	/**
	 * This is a plain substring test, so any path containing the asset prefix counts as assets.
	 * The rest of such a path is then ignored, and files are looked up in the asset root.
	 */
	private static boolean isAssetFolder(String bundlePath) {
		return bundlePath.contains("file:///android_asset");
	}
	
	/**************************************************************************
	 * Interface methods
	 *************************************************************************/	 
	@Override
	public DataArray<KeyValuePair> getOfflineTutorialFileList() {
		// A file whose metadata cannot be read, with an IOException or XmlPullParserException, is
		// skipped, so one bad file does not empty the list.
		DataArray<KeyValuePair> tutorialFileList = new DataArray<KeyValuePair>();
		File folder = new File(Constants.getNewTutorialsPath(context));
		
		// listFiles returns null when the folder is missing or is not a directory, and the method
		// then returns an empty list.
		File[] files = folder.listFiles();
		if(files != null) {
			for (File file : files) {
				try {
					Meta md = TutorialXmlImporter.readMetadataFromFile(file.getPath());
					KeyValuePair kv = new KeyValuePair();
					// Each entry maps the tutorial id to its title, both wrapped in the string
					// type.
					kv.key = new string(md.Id);
					kv.value = new string(md.Title);
					tutorialFileList.add(kv);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		}
            
        return tutorialFileList;
	}

	@Override
	public boolean deleteOfflineTutorial(String tutorialUuid) {
		File deleteFile = Constants.getNewTutorialFile(context, tutorialUuid);
		// A null file from Constants gives false; otherwise the result is File.delete, which is
		// also false when the file is already gone.
		return deleteFile==null?false:deleteFile.delete();
	}
	
	@Override
	public boolean uploadOfflineTutorial(String tutorialUuid) {
		//@TODO: upload a tutorial
		return false;
	}	
	
	@Override
	public boolean cachedTutorialsRequireUpdateFromBundle(String bundlePath){	 
		//@TODO: read tutorial mapping and version and determine whether the tutorial files require update
		return true;
	}

	/**
	 * For assets, only the asset root ("") is listed and names are compared ignoring case, so a
	 * file in an asset subfolder is not found. For a directory, bundlePath and the name are joined
	 * with the separator and File.exists decides.
	 */
	private boolean fileExists(String bundlePath, String fileToTest) {
		boolean exists = false;
		if(isAssetFolder(bundlePath)) {
			AssetManager mgr = context.getAssets();
			// Starting from an empty array means a failed list() leaves the loop with nothing to
			// scan, and the method returns false.
			String[] list = new String[0];
	        try {
				list = mgr.list("");
			} catch (IOException e) {
				e.printStackTrace();
			}

	        for (int i = 0; i < list.length; i++) {
	        	if (list[i].equalsIgnoreCase(fileToTest)) {
	        		exists = true;
	        		break;
				}
	        }
		}
		else {
		    File bundleAstorZipFile = new File(bundlePath + File.separator + fileToTest);
			exists = bundleAstorZipFile.exists();
		}
		return exists;
	}

	/**
	 * For assets, inputFile is opened from the asset root and written under the same name into
	 * outputPath, which is created first. If the output cannot be opened, the asset stream is
	 * closed before the error is rethrown. Other paths go to FileUtils.copy with the same three
	 * parts.
	 */
	private void copyFile(String inputPath, String inputFile, String outputPath) throws Exception {
		if(isAssetFolder(inputPath)) {
			AssetManager assetManager = context.getAssets();
			InputStream in = assetManager.open(inputFile);
			File dir = new File(outputPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			OutputStream out;
			try {
				out = new FileOutputStream(outputPath + File.separator + inputFile);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				FileUtils.copy(in, out);
			}
			finally {
				in.close();
				out.close();
			}
		}
		else {
			FileUtils.copy(inputPath, inputFile, outputPath);
		}
	}
	
	@Override
	public void updateCachedTutorialsFromBundle(String bundlePath) {	    
		// The cache folder is created only when the zip is present; the JSON copies below rely on
		// copyFile creating it for asset sources.
		File cacheAstorZipFilePath = new File(Constants.getTutorialsCachePath(context));
		
		if(fileExists(bundlePath, astorFileName)) {		
			if(!cacheAstorZipFilePath.exists()) {
				cacheAstorZipFilePath.mkdirs();
			}
			
			// The flag lets the unzip run only after this call's copy succeeded, so a zip already
			// in the cache is not extracted after a failed copy.
			boolean copied = false;
			try {
				copyFile(bundlePath, astorFileName, Constants.getTutorialsCachePath(context));
				copied = true;
			} catch (Exception e) {
				Log.e(TAG, "Error copying astors.zip from bundle dir", e);
			}

			if (copied) {
				Log.d(TAG, "new version of astors.zip was copied from " + bundlePath + " into " + Constants.getTutorialsCachePath(context));

				// try to unzip astors.zip
				try {
					// The zip is extracted into the same cache folder it was copied to.
					FileUtils.unzip(Constants.getTutorialsCachePath(context), astorFileName, Constants.getTutorialsCachePath(context));
					Log.d(TAG, "astors.zip was extracted into " + Constants.getTutorialsCachePath(context));
				} catch (Exception e) {
					Log.e(TAG, "Error unzipping astor file", e);			
				}
			}
		}
		else {
			Log.e(TAG, "DBundle file missing: " + bundlePath + File.separator + astorFileName);
		}

		// The mapping and config steps run whatever happened to the zip; each step logs its own
		// failure and the method moves on.
		if(fileExists(bundlePath, guidesMappingFileName)) {		
				try {
					copyFile(bundlePath, guidesMappingFileName, Constants.getTutorialsCachePath(context));
				} catch (Exception e) {
					Log.e(TAG, "Error copying astors.zip from bundle dir", e);
				}
		}
		else {
			Log.e(TAG, "DBundle file missing: " + bundlePath + File.separator + guidesMappingFileName);			
		}
		
		if(fileExists(bundlePath, guidesConfigFileName)) {
			try {
				copyFile(bundlePath, guidesConfigFileName, Constants.getTutorialsCachePath(context));
			} catch (Exception e) {
				Log.e(TAG, "Error copying guide maping config file", e);
			}			
		}
		else {
			// If the bundle lacks the config file, the copy comes from the APK assets instead,
			// even when bundlePath is a file-system directory.
			if(fileExists("file:///android_asset", guidesConfigFileName)) {
				try {
					copyFile("file:///android_asset", guidesConfigFileName, Constants.getTutorialsCachePath(context));
				} catch (Exception e) {
					Log.e(TAG, "Error copying guide maping config file", e);
				}
			}
			else {
				Log.e(TAG, "DBundle file missing: " + bundlePath + File.separator + guidesConfigFileName);			
			}
		}
	}

	public Context getContext() {
		return context;
	}
}
