package com.lannotia.sandy.sandbag;

/**
 * Interface to manage the updates of both the online and offline tutorials.
 */
public interface ITutorialManager 
{
	/**
	 * Return a list of available tutorial files available
	 * @returns key-value-list of the offline tutorial files
	 */
	DataArray<KeyValuePair> getOfflineTutorialFileList();

	/**
	 * Uploads the offline tutorial based on a file name
	 * @param fileName
	 */
	boolean uploadOfflineTutorial(String fileName);

	/**
	 * Deletes an offline tutorial based on file name
	 * @param fileName
	 * @returns whether or not it was successful or not - if successful, the object should be removed from memory
	 */
	boolean deleteOfflineTutorial(String fileName);

	
	/**
	 * Returns whether the bundled tutorial version is different then the local online one
	 * If the bundled app does not have a local online tutorial- it should always return true.
	 * @param dateTime
	 * @return
	 */
	boolean cachedTutorialsRequireUpdateFromBundle(String dateTime);
	
	
	/**
	 * Initiates a bulk copy of the bundled tutorial zip into the web tutorial cache folder
	 * The date time is provided to indicate the version of the bundled tutorial.
	 * 
	 * @param dateTime
	 */
	void updateCachedTutorialsFromBundle(String dateTime);
}
