/*
 * Gives access to tutorial creation and playback and answers guide lookups from a JSON mapping
 * file. The constructor builds the creator and the player around one GenieController, refreshes
 * the cached tutorials from the enrollment bundle when the tutorial manager asks for it, and
 * registers for SCUEPrefs changes so that a later bundle-source change triggers another refresh.
 * Each guide lookup first calls readFromJsonFile, which reparses the mapping file from
 * genie_tutorial_cache only when its modification time differs from the one recorded with the
 * cached parse. The two cache fields are shared by all lookup methods.
 */
package com.lannotia.sandy.core.genie;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.util.Log;

import com.lannotia.sandy.core.GenieController;
import com.lannotia.sandy.core.JsonSerializer;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.genie.GuideEntry;
import com.lannotia.sandy.sandbag.genie.IGenie;
import com.lannotia.sandy.sandbag.genie.INewTutorialCreator;
import com.lannotia.sandy.sandbag.genie.ITutorialPlayer;
import com.lannotia.sandy.sandbag.string;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Genie implements IGenie, OnSharedPreferenceChangeListener {
	/**
	 * Logging definition
	 */
	private static final String TAG = "Genie";
	/**
	 * Instances of other modules in the Genie Package under SCUE
	 */
	INewTutorialCreator newTutorialCreator = null;
	ITutorialPlayer     tutorialPlayer = null;
	ISandyContext       sandyContext;
	
	/**
	 * Constructor
	 * @param genieController
	 * @param sandyContext
	 */
	public Genie (ISandyContext sandyContext, GenieController genieController) {
		this.sandyContext = sandyContext;
		this.newTutorialCreator = new NewTutorialCreator(genieController);
		this.tutorialPlayer = new TutorialPlayer (genieController);

		// Refresh the cached tutorials from the bundle when the tutorial manager reports it is needed
		String dbundleName = sandyContext.getEnrollment().getDBundleDir().value;
		// This check runs once per construction; later bundle changes are handled by
		// onSharedPreferenceChanged.
		if (sandyContext.getTutorialManager().cachedTutorialsRequireUpdateFromBundle(dbundleName)){
			sandyContext.getTutorialManager().updateCachedTutorialsFromBundle(dbundleName);
		}
		else {
			Log.d(TAG, "No need to update tutorial cache folder from the bundle");
		}
		SharedPreferences sp = sandyContext.getContext()
				.getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE);
		// Registration makes this instance receive every change to SCUEPrefs, which
		// onSharedPreferenceChanged filters by key.
		sp.registerOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * 
	 * @Return an instance of a new tutorial creator. This can be 
	 * 			used to create a new sandbag guide
	 */
	@Override
	public INewTutorialCreator getNewTutorialCreator() {
		return newTutorialCreator;
	}

	/**
	 * @Return an instance of tutorial player. This can be used to 
	 *          execute the sandbag guides that exists on the device
	 */
	@Override
	public ITutorialPlayer getTutorialPlayer() {
		return tutorialPlayer;
	}


	/**
	 * Cached parse of the mapping file, null until a read succeeds and cleared when the file's
	 * modification time changes; guideMapListModificationDate holds the lastModified value the
	 * cache belongs to.
	 */
	GuideMapList guideMapList = null;
	Date guideMapListModificationDate = new Date(0);

	@Override
	public DataArray<GuideEntry> getGuidesList(string screenMappingId) {

		readFromJsonFile();
		DataArray<GuideEntry> guidesList = new DataArray<GuideEntry>();
		if (guideMapList != null
				&& guideMapList.guideMaps.containsKey(screenMappingId.value)) {
			// The cached DataArray itself is returned, not a copy, so changes made by a caller
			// alter the cache until the file is reread; an unknown id yields a new empty array.
			guidesList = guideMapList.guideMaps.get(screenMappingId.value);
		}
		return guidesList;
	}

	@Override
	public Map<String, DataArray<GuideEntry>> getGuidesMap() {

		readFromJsonFile();
		Map<String, DataArray<GuideEntry>> guideMap = new HashMap<String, DataArray<GuideEntry>>();
		if (guideMapList != null) {
			guideMap = guideMapList.guideMaps;
		}
		return guideMap;
	}

	private void readFromJsonFile() {

		// Read the guides mapping json file from the tutorial cache folder
		File guidesMappingFile = new File(sandyContext.getContext().getFilesDir() + File.separator
				+ "genie_tutorial_cache" + File.separator + getGuideMappingfileName());
		// A missing file returns before the cache is touched, so lookups keep answering from
		// whatever was parsed earlier.
		if (!guidesMappingFile.exists()) {
			Log.e(TAG, "Guides mapping file is not present in the bundle folder");
			return;
		}

		Date guideMapListCurrentDate = new Date(guidesMappingFile.lastModified());

		//Did guides_map file change
		if (guideMapListModificationDate.compareTo(guideMapListCurrentDate) != 0) {
			//Yes. Reset the local GuideMaps
			guideMapList = null;
			// Any difference, newer or older, triggers a reread, and the new date is stored even
			// if the parse below fails.
			guideMapListModificationDate = guideMapListCurrentDate;
		}

		//Read only if changed
		if (guideMapList == null) {
			// Because guideMapList stays null after an IOException or JsonSyntaxException, the
			// next call retries the read even when the file is unchanged.
			StringBuilder json = new StringBuilder();
			String line = null;

			try {

				BufferedReader br = new BufferedReader(new FileReader(
						guidesMappingFile));
				try {
					while ((line = br.readLine()) != null) {
						// readLine drops line terminators, so the lines are joined with no
						// separator before deserializing.
						json.append(line);
					}
				} finally {
					br.close();
				}
				guideMapList = (GuideMapList) JsonSerializer.getInstance().deserialize(
						json.toString(), GuideMapList.class);

			} catch (IOException e) {
				Log.e(TAG, "Error reading guides mapping file", e);
			} catch (JsonSyntaxException e) {
				Log.e(TAG,
						"Error parsing guides mapping file: " + json.toString(),
						e);
			}
		}
	}

	@Override
	public string getGuideTitle(string guideId) {
		readFromJsonFile();
		string guideTitle = null;
		if (guideMapList != null) {
			// Matching ignores case and returns the first hit; the maps are walked in HashMap
			// order, so when one guide id appears under several screens, which title comes back is
			// not defined. No match returns null.
			for (DataArray<GuideEntry> guidesList : guideMapList.guideMaps
					.values()) {
				for (GuideEntry entry : guidesList)
					if (entry.guideId.value.equalsIgnoreCase(guideId.value))
						return entry.title;
			}
		}
		return guideTitle;
	}

	@Override
	public ISandyContext getSandyContext() {
		return this.sandyContext;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String string) {
		// Only the dbundle.source.key preference, compared ignoring case, triggers a refresh, and
		// the refresh runs without the needs-update check the constructor makes.
		if ("dbundle.source.key".equalsIgnoreCase(string)){
			Log.d(TAG, "Genie::onSharedPreferenceChanged called: " + string);
			//dbundle source change event happened
			String dbundleName = sandyContext.getEnrollment().getDBundleDir().value;
			sandyContext.getTutorialManager().updateCachedTutorialsFromBundle(dbundleName);
		}

	}

	public String getGuideMappingfileName() {
		// SDK 28 and above picks the os_9 file, 26 to 27 the os_8 file, and older versions the
		// plain one; for example SDK 27 reads guides_mapping_os_8.json.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			return "guides_mapping_os_9.json";
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return "guides_mapping_os_8.json";
		else
			return "guides_mapping.json";
	}
}
