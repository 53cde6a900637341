/*
 * Application subclass that keeps a static reference to itself, so other classes can reach
 * app-wide flags through getInstance. These are the guide-running flag and two debug modes. At
 * startup it sets the app permission name to the package name plus ".permissions". It then records
 * in the SCUEPrefs preferences where the C bundle comes from. A saved version at least as new as
 * the one in the assets' bundle.prop is kept; otherwise the source is pointed at the assets and
 * the asset version is stored.
 */
package com.lannotia.smartcare.sandra;

import android.app.Application;
import android.content.SharedPreferences;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.resources.ApPermissions;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ValetApplication extends Application {


	/**
	 * WebAppInterface sets this to true when it starts a PlayGuide script and back to false when
	 * that script's output arrives.
	 */
	private boolean mIsGuideMeRunning;

	private boolean osDebugMode;
	private boolean batteryDebugMode;
	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static ValetApplication sAppInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sAppInstance = this;
		ApPermissions.setAppPermission(getApplicationContext().getPackageName() + ".permissions");
		// Runs after sAppInstance is assigned, so code reached from here can already use
		// getInstance.
		setScueSource();
	}

	public static ValetApplication getInstance() {
		return sAppInstance;
	}
	/**
	 * Writes the cue bundle asset source and version to preferences
	 */

	private void setScueSource() {
		try {
			EnrollmentData data = EnrollmentData.getHomeEnrollment(getApplicationContext());
			String bundleUpdatesPath;
			// The update path is only logged here; nothing else in this method uses it.
			if (data != null) {
				bundleUpdatesPath = data.getBundleUpdatePath();
				ApLog.d("BUNDLE update file path" + bundleUpdatesPath);
			}
			SharedPreferences prefernces = getSharedPreferences("SCUEPrefs", MODE_PRIVATE);
			boolean isCBundleInDataDir = false;
			String assetCBundleVersion;
			// With no saved version key, isCBundleInDataDir stays false and the asset source and
			// version are written.
			if (prefernces.contains(IEnrollment.BundleType.C_BUNDLE.getBunldeVersionKey())) {
				// Example: with a saved "2.1" and assets at 2.0, the compare gives a positive
				// result and the saved data stays. With a saved "1.9", the asset source and "2.0"
				// are written instead. A value that is not a number throws, and the outer catch
				// leaves the preferences unchanged.
				Double savedVersion = Double.valueOf(prefernces.getString(IEnrollment.BundleType.C_BUNDLE.getBunldeVersionKey(), "0.0"));
				if (Double.compare(savedVersion, getAssetsCBundleVersion())
						>= 0) {
					isCBundleInDataDir = true;
				}
			}
			if (!isCBundleInDataDir) {
				SharedPreferences.Editor editor = prefernces.edit();
				String cBundleDir = "file:///android_asset";
				editor.putString(IEnrollment.BundleType.C_BUNDLE.getBundleSourceKey(), cBundleDir);
				// String.valueOf on a double always has a decimal part; a version of 3 is stored
				// as "3.0", which Double.valueOf reads back on the next start.
				assetCBundleVersion = String.valueOf(getAssetsCBundleVersion());
				editor.putString(IEnrollment.BundleType.C_BUNDLE.getBunldeVersionKey(), assetCBundleVersion);
				editor.putBoolean("auto.update.key", true);
				// commit writes synchronously, so the values are in place before onCreate returns.
				editor.commit();
			}
		}
		catch (Exception e) {
			// Any failure here, such as a missing bundle.prop, is only logged and the preferences
			// stay as they were.
			ApLog.printStackTrace(e);
		}
	}

	/**
	 * reads c_bundle version from asset
	 * @return
	 * @throws Exception
	 */
	private double getAssetsCBundleVersion() throws Exception {
		return getAssetsBundleVersion("bundle.prop");
	}
	private double getAssetsDBundleVersion() throws Exception {
		return getAssetsBundleVersion("dbundle.prop");
	}
	/**
	 * reads bundle.prop from asset to get the bundle version
	 * @param propFileName
	 * @return
	 * @throws Exception
	 */
	private double getAssetsBundleVersion(String propFileName)
			throws Exception {
		// Opens the file from the asset root; if it is missing, the IOException goes to the
		// caller.
		InputStream propStream = getAssets().open(propFileName);
		Properties bundleprop = new Properties();
		bundleprop.load(propStream);
		propStream.close();
		String versionAssets = (String)bundleprop.get("version");
		// The substring covers the whole string, so the full value is parsed, e.g. "2.5" gives
		// 2.5. Without a "version" key, versionAssets is null and this line throws.
		double assetsVersion = Double.valueOf(versionAssets.substring(0, versionAssets.length()));
		ApLog.d("ASSETs version" + assetsVersion);
		return assetsVersion;
	}

	/**
	 * extracts zip file
	 * @param zipFilePath
	 * @param zipName
	 * @return
	 */
	private boolean extractBundle(String zipFilePath, String zipName) {
		boolean success = false;
		ZipInputStream assetStream = null;
		try {
			File zipFile = new File(zipFilePath);
			FileInputStream fin = new FileInputStream(zipFilePath);
			assetStream = new ZipInputStream(fin);
			ZipEntry entry = assetStream.getNextEntry();
			File zipDir = new File(zipFile.getParentFile().getAbsolutePath() + File.separator +zipName);
			zipDir.mkdirs();
			String zipDirPath = zipDir.getCanonicalPath();
			while(entry != null)
			{
				if (!entry.getName().contains("META")) {
					String filePath = zipFile.getParentFile().getAbsolutePath() + File.separator + zipName + File.separator + entry.getName();
					String canonicalPath = new File(filePath).getCanonicalPath();
					if (!canonicalPath.equals(zipDirPath)
							&& !canonicalPath.startsWith(zipDirPath + File.separator)) {
						throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
					}
					if(!entry.isDirectory())
					{
						new File(filePath).createNewFile();
						extractFile(assetStream,filePath);
					}
					else
					{
						File dir = new File(filePath);
						dir.mkdirs();
					}
				}
				assetStream.closeEntry();
				entry = assetStream.getNextEntry();
			}
			assetStream.close();
			success = true;
		}
		catch (Exception e) {
			ApLog.printStackTrace(e);
		}
		finally {
			if (assetStream != null) {
				try {
					assetStream.close();
				} catch (IOException e) {
					ApLog.printStackTrace(e);
				}
			}
		}
		return success;
	}

	/**
	 * extracts file from zipfile and saves it inside zip folder
	 * @param zipIn
	 * @param filePath
	 * @throws IOException
	 */
	private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
		try {
			byte[] bytesIn = new byte[4096];
			int read = 0;
			while ((read = zipIn.read(bytesIn)) != -1) {
				bos.write(bytesIn, 0, read);
			}
		} finally {
			bos.close();
		}
	}

	public void setBatteryDebugMode(final boolean debugMode) {
		batteryDebugMode = debugMode;
	}

	public boolean getBatteryDebugMode() {
		return batteryDebugMode;
	}

	public void setOsDebugMode(final boolean debugMode) {
		osDebugMode = debugMode;
	}

	public boolean getOsDebugMode() {
		return osDebugMode;
	}

	public boolean isGuideMeRunning() {
		return mIsGuideMeRunning;
	}

	public void setGuideRunning(final boolean guideRunning) {
		mIsGuideMeRunning = guideRunning;
	}

}
