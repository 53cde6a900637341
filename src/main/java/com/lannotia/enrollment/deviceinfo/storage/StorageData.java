/*
 * Measures device storage and writes the sizes as byte-count strings into a Category's infoMap. A
 * lazily created singleton keeps the first volume in the system volume list and the results of the
 * last measurePrimaryStorage call. The add...StorageData methods only copy those fields, so they
 * write zeros unless a measurement ran first. addSdcardInformation scans the volumes for an
 * internal card and a removable card, then reports total, free and used space for the one selected
 * by internalFlag.
 */
package com.lannotia.enrollment.deviceinfo.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.lannotia.core.interfaces.IDisposable;
import com.lannotia.core.logger.ApLog;
import com.lannotia.enrollment.EnrollmentDevInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class StorageData implements IDisposable {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static StorageData _mInstance = null;
	private Context mContext = null;

	StorageManager mStorageManager = null;
	StorageVolume primaryStorageVolume = null;
	
	/**
	 * Sizes in bytes from the last measurePrimaryStorage call, reset to zero at its start.
	 */
	double total = 0;
	double free = 0;
	double actualTotal = 0;
	double actualFree = 0;
	
	double app = 0;
	double media = 0;
	double download = 0;
	double misc = 0;
	
	double recaltotal = 0;
	double recalapp = 0;

	private StorageData(Context context) {
		mContext = context;
		mStorageManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);
		// Index 0 of the volume list is taken as the primary volume.
		primaryStorageVolume = mStorageManager.getVolumeList()[0];
	}

	@Override
	public void dispose() {
	}

	public static StorageData getInstance(Context context) {
		if (_mInstance == null) {
			_mInstance = new StorageData(context);
		}
		return _mInstance;
	}
	
	public void measurePrimaryStorage() {
		total = 0;
		free = 0;
		actualTotal = 0;
		actualFree = 0;
		app = 0;
		media = 0;
		download = 0;
		misc = 0;
		
		recaltotal = 0;
		recalapp = 0;
		
		// Polls every 200 ms until the measurement object reports completion; an interrupt is
		// logged and polling continues.
		if (primaryStorageVolume != null) {
			StorageMeasurement mMeasurement = new StorageMeasurement(mContext, primaryStorageVolume, true);
			mMeasurement.measureStorage();
			mMeasurement.measureSizesOfMisc();
			// wait until the measurement has finished
			while (!mMeasurement.isMeasurementCompleted()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					ApLog.printStackTrace(e);
				}
			}
			total = mMeasurement.getTotalSize();
			free = mMeasurement.getAvailSize();
			actualTotal = mMeasurement.getActualTotalSize();
			actualFree = mMeasurement.getActualAvailSize();
			
			app = mMeasurement.getAppsSize();
			
			recaltotal = mMeasurement.getRecalTotalSize();
			recalapp = mMeasurement.getRecalAppsSize();
			
			long[] mediaSizes = mMeasurement.getMediaSizes();
			// Media sizes arrive as separate categories and are summed into one value.
			for(int j = 0; j < mediaSizes.length ;j++ ) {
				media += mediaSizes[j];
			}
			
			download = mMeasurement.getmDownloadsSize();
			misc = mMeasurement.getMiscSize();
			
			// Raises total so it is never below the sum of its parts; for example total 100, free
			// 40, app 30, media 20, download 10, misc 5 gives 105.
			if(total < (free + app + media + download + misc)) {
				total = (free + app + media + download + misc);
			}
			
			if (actualTotal < (actualFree + app + media + download + misc)) {
				actualTotal = (actualFree + app + media + download + misc);
			}
		}
	}
	
	/**
	 * Each put pre-increments index, so the six values go under keys index+1 to index+6; for
	 * example index 10 fills keys 11 to 16, in the order total, free, app, media, download, misc.
	 */
	public void addStorageData(int index, EnrollmentDevInfo.Category storage) {
		storage.infoMap.put(++index, Double.valueOf(total).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(free).longValue() + " B");
		
		storage.infoMap.put(++index, Double.valueOf(app).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(media).longValue() + "B");
		storage.infoMap.put(++index, Double.valueOf(download).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(misc).longValue() + " B");
	}
	
	public void addActualStorageData(int index, EnrollmentDevInfo.Category storage) {
		storage.infoMap.put(++index, Double.valueOf(actualTotal).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(actualFree).longValue() + " B");
		
		storage.infoMap.put(++index, Double.valueOf(app).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(media).longValue() + "B");
		storage.infoMap.put(++index, Double.valueOf(download).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(misc).longValue() + " B");
	}
	
	public void addApproximateStorageData(int index, EnrollmentDevInfo.Category storage) {
		// Uses the recalculated total and app size but the plain free size.
		storage.infoMap.put(++index, Double.valueOf(recaltotal).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(free).longValue() + " B");
		
		storage.infoMap.put(++index, Double.valueOf(recalapp).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(media).longValue() + "B");
		storage.infoMap.put(++index, Double.valueOf(download).longValue() + " B");
		storage.infoMap.put(++index, Double.valueOf(misc).longValue() + " B");
	}
	
	/**
	 * Escapes the value for XML, or returns "Not Available" for null or empty input. Ampersands go
	 * first so the entities added after are not escaped again. When the value already holds
	 * "&#x00B0;", no ampersand is touched. For example, a<b becomes a&lt;b.
	 */
	private String modifyData(String value) {

		String replacedValue = "";

		try {

			if (null != value && value.length() > 0) {
				if (-1 == value.indexOf("&#x00B0;")) {
					value = value.replaceAll("&", "&amp;");
				}
				replacedValue = value.replaceAll("<", "&lt;");
				replacedValue = replacedValue.replaceAll(">", "&gt;");
				replacedValue = replacedValue.replaceAll("\"", "&quot;");
			} else {
				// The catch below returns an empty string rather than this text.
				replacedValue = "Not Available".toString();
			}

		} catch (Exception e) {
			Log.e("ApStorage", e.getMessage());
			replacedValue = "";
		}
		return replacedValue;
	}

	/**
	 * Divides by 1024 up to three times, choosing KB, MB or GB; zero gets no suffix. For example,
	 * 1234567 bytes gives 1.17737... MB, which is cut to 1.177, and the final 7 rounds it to 1.18
	 * MB. A last digit below 5 truncates to two decimals instead.
	 */
	private String formatSize(double aSize) {
		String suffix = null;
		double size = aSize;

		if (size >= 1024) {
			suffix = " KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = " MB";
				size /= 1024;
				if (size >= 1024) {
					suffix = " GB";
					size /= 1024;
				}
			}
		} else {
			if (size > 0) {
				suffix = " B";
			}
		}
		String val = Double.toString(size);
		// Position just past the third digit after the decimal point; shorter strings such as 1.5
		// are left as they are.
		int dot = val.indexOf(".") + 4;
		if (val.length() > dot) {
			val = val.substring(0, dot);
			String Sval = val.substring(val.length() - 2, val.length() - 1);
			String Sval1 = val.substring(val.length() - 1);

			int inte = Integer.parseInt(Sval);
			int decim = Integer.parseInt(Sval1);

			if (decim >= 5) {
				val = new BigDecimal(val).setScale(2, RoundingMode.HALF_UP).toPlainString();
			} else {
				val = val.substring(0, dot - 1);
			}
		}

		StringBuilder resultBuffer = new StringBuilder(val);

		if (suffix != null) {
			resultBuffer.append(suffix);
		}

		return resultBuffer.toString();
	}

	private String getDescription(Context context, StorageVolume volume) {
		String result = "";
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			try {
				// StorageVolume.getDescription is reached by reflection: from JELLY_BEAN on, the
				// version taking a Context; before that, the no-argument one. Any reflection
				// failure is logged and an empty string is returned.
				Method getDescription = StorageVolume.class.getDeclaredMethod(
						"getDescription", Context.class);
				result = (String) getDescription.invoke(volume, context);
				return result;
			} catch (IllegalArgumentException e) {
				ApLog.printStackTrace(e);
			} catch (IllegalAccessException e) {
				ApLog.printStackTrace(e);
			} catch (InvocationTargetException e) {
				ApLog.printStackTrace(e);
			} catch (NoSuchMethodException e) {
				ApLog.printStackTrace(e);
			}
		} else {
			try {
				Method getDescription = StorageVolume.class.getDeclaredMethod(
						"getDescription", (Class<?>[]) null);
				result = (String) getDescription.invoke(volume, (Object[]) null);
				return result;
			} catch (IllegalArgumentException e) {
				ApLog.printStackTrace(e);
			} catch (IllegalAccessException e) {
				ApLog.printStackTrace(e);
			} catch (InvocationTargetException e) {
				ApLog.printStackTrace(e);
			} catch (NoSuchMethodException e) {
				ApLog.printStackTrace(e);
			}
		}
		return result;
	}

	/**
	 * Returns true only when external storage is mounted, its path contains /sdcard, and a mount
	 * line starting with /dev/fuse mentions /sdcard.
	 */
	private boolean checkIntnlSDcard() {
		boolean bCheck = false;
		File root = Environment.getDataDirectory();
		String sSt = android.os.Environment.getExternalStorageState();
		if (sSt.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
			try {
				File SdDir = android.os.Environment.getExternalStorageDirectory();
				String sDir = SdDir.getPath();

				if (sDir.contains("/sdcard")) {

					// look for a fuse-mounted /sdcard in the mount table
					Process process = Runtime.getRuntime().exec("mount");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));
					try {
						String line = "";

						// All output is read before waitFor so the process is not left waiting on
						// a full output pipe.
						while ((line = reader.readLine()) != null) {
							if (line.contains("/sdcard")
									&& line.startsWith("/dev/fuse"))
								bCheck = true;
						}
						process.waitFor();
					} finally {
						process.destroy();
						reader.close();
					}

				}
			} catch (Exception e) {
				ApLog.printStackTrace(e);
			}
		}
		return bCheck;
	}

	/**
	 * Writes nothing when neither card is found. With only an internal card, it is reported when
	 * internalFlag is true. With both, internalFlag true reports the internal card and false
	 * reports the external one if it is mounted, shared or mounted_ro. With only an external card,
	 * it is reported when internalFlag is false and it is mounted.
	 */
	public void addSdcardInformation(int index, boolean internalFlag,
			EnrollmentDevInfo.Category storage) {
		Log.i("ApStorage", "getSdcardInformation -----------:" + internalFlag);
		boolean otherSdcardSlotsAvailable = false, internaslsdcardFound = false;
		int i = 0, iExternalSdLoc = -1, iInternalSdLoc = -1;
		StorageManager sManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] sVolume = sManager.getVolumeList();
		for (i = 0; i < sVolume.length; i++) {
			Log.i("ApStorage", "getStorageinternal -----------:" + i);
			// A removable, non-emulated volume counts as an external card when its description
			// contains SD, sd, card or Tarjeta; the last match wins.
			if (sVolume[i].isRemovable()) {
				if (!sVolume[i].isEmulated()) {
					if (((getDescription(mContext, sVolume[i]).contains("SD"))
							|| (getDescription(mContext, sVolume[i])
									.contains("sd"))
							|| (getDescription(mContext, sVolume[i])
									.contains("card")) || (getDescription(
							mContext, sVolume[i]).contains("Tarjeta")))) {
						Log.i("ApStorage",
								"getStorage getDescription :" + getDescription(mContext,
										sVolume[i]));
						otherSdcardSlotsAvailable = true;
						iExternalSdLoc = i;
					}
				}
			} else {
				// A mounted non-removable volume counts as the internal card only when
				// checkIntnlSDcard finds no fuse-mounted /sdcard.
				if ((sManager.getVolumeState(sVolume[i].getPath())
						.equalsIgnoreCase("mounted"))) {
					if (!checkIntnlSDcard()) {
						Log.i("ApStorage", "getStorage getVolumeState :" + sManager.getVolumeState(sVolume[i].getPath()));
						Log.i("ApStorage", "getStorage getDescription :" + getDescription(mContext, sVolume[i]));
						internaslsdcardFound = true;
						iInternalSdLoc = i;
					}
				}
			}

			// Stops after index 4, so at most five volumes are examined.
			if (i > 3)
				break;
		}

		Log.i("ApStorage", "getSdcardInformation internalSdcardPosition: "
				+ iInternalSdLoc + " internaslsdcardFound: "
				+ internaslsdcardFound + " externalSdcardPosition: "
				+ iExternalSdLoc + " otherSdcardSlotsAvailable: "
				+ otherSdcardSlotsAvailable);
		if (internaslsdcardFound && !otherSdcardSlotsAvailable) {
			if (internalFlag) {
				addStorage(new File(sVolume[iInternalSdLoc].getPath()), index,
						storage);
			}
		} else if (internaslsdcardFound && otherSdcardSlotsAvailable) {
			if (!internalFlag) {
				if (sManager.getVolumeState(sVolume[iExternalSdLoc].getPath())
						.equalsIgnoreCase("mounted")
						|| sManager.getVolumeState(
								sVolume[iExternalSdLoc].getPath())
								.equalsIgnoreCase("shared")
						|| sManager.getVolumeState(
								sVolume[iExternalSdLoc].getPath())
								.equalsIgnoreCase("mounted_ro")) {
					addStorage(new File(sVolume[iExternalSdLoc].getPath()),
							index, storage);
				}
			} else {
				addStorage(new File(sVolume[iInternalSdLoc].getPath()), index,
						storage);
			}

		} else if (!internaslsdcardFound && otherSdcardSlotsAvailable) {
			if (!internalFlag) {
				if (sManager.getVolumeState(sVolume[iExternalSdLoc].getPath())
						.equalsIgnoreCase("mounted")) {
					addStorage(new File(sVolume[iExternalSdLoc].getPath()),
							index, storage);
				}
			}

		}
	}

	/**
	 * Writes total, free and used bytes under keys index+1 to index+3, and nothing when the file
	 * is null or missing. For example, block size 4096, 1000 blocks and 250 free give 4096000,
	 * 1024000 and 3072000.
	 */
	private void addStorage(File file, int index, EnrollmentDevInfo.Category storage) {
		ArrayList<String> str = new ArrayList<String>();
		if (file != null && file.exists()) {
			StatFs statFs = null;
			String path = file.getPath();
			statFs = new StatFs(path);
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			long availableBlocks = statFs.getAvailableBlocks();
			long tot = blockSize * blockCount;
			long avail = blockSize * availableBlocks;
			long usd = (blockCount - availableBlocks) * blockSize;

			if (tot < (avail + usd)) {
				tot = (avail + usd);
			}

			storage.infoMap.put(++index, Double.valueOf(tot).longValue() + " B");
			storage.infoMap.put(++index, Double.valueOf(avail).longValue() + " B");
			storage.infoMap.put(++index, Double.valueOf(usd).longValue() + " B");
		}
	}
}
