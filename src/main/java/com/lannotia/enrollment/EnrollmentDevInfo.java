package com.lannotia.enrollment;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.DeviceId;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.core.utils.XmlUtils;
import com.lannotia.enrollment.deviceinfo.Device;
import com.lannotia.enrollment.gcm.Gcm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class describes how to Generate DevInfo xml for device and how to parse this xml.
 */
public class EnrollmentDevInfo {

	private static final String CATEGORY_ELEMENT = "<category id=\"%d\">%s</category>";
	private static final String INFO_ELEMENT = "<info id=\"%d\">%s</info>";
	private static final String DEV_INFO_XML = "<device-info version=\"1.0\" xmlns=\"http://lannotia.com/XMLSchema/device/DeviceInfo10\"><device-info-block type=\"0\">%s</device-info-block></device-info>";
	/**
	 * Shared for the whole process; every refresh updates this same map in place. SparseArray
	 * keeps keys sorted, so categories are always emitted in ascending id order, whatever order
	 * they were inserted in.
	 */
	private static SparseArray<Category> devInfoMap = new SparseArray<Category>();

	private EnrollmentDevInfo() {

	};

	/**
	 * Generates static category for device info object.This method is used for
	 * initialization of static category only.Later on this will be updated when
	 * app is in actual consumption.
	 */
	static {
		// Runs once per class load. These values are never refreshed afterwards; the refresh
		// methods only add or overwrite other info ids.
		Category staticCategory = new Category();
		staticCategory.id = 1000;
		staticCategory.infoMap.put(1004, StringUtils.format(Build.MANUFACTURER));
		staticCategory.infoMap.put(1008, "Android");
		staticCategory.infoMap.put(1001, StringUtils.format(AppUtils.getDeviceModel()));
		staticCategory.infoMap.put(1005, StringUtils.format(Build.VERSION.RELEASE));
		staticCategory.infoMap.put(1007, StringUtils.format(AppUtils.softwareVersion));
		devInfoMap.put(staticCategory.id, staticCategory);
	}

	/**
	 * Update the map with updated values from system.Already present values are
	 * replaced with new values.Generates map at runtime
	 * 
	 * @param context
	 */
	private static void refreshDevInfoMap(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics outMetrics = new DisplayMetrics();

		// getRealMetrics includes system decoration areas and needs API 17; older devices fall
		// back to the app-visible size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(outMetrics);
		} else {
			display.getMetrics(outMetrics);
		}
		// The default is only used if 1000 is absent, but the static block always adds it, so the
		// existing category is reused and its static entries are kept.
		Category category = devInfoMap.get(1000, new Category());
		category.infoMap.put(1017, StringUtils.format(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		category.infoMap.put(1021, StringUtils.format(TelephonyUtils.getDeviceId(context)));
		category.infoMap.put(1022,  StringUtils.format(TelephonyUtils.getPEsn(context)));
		category.infoMap.put(1023, StringUtils.format(TelephonyUtils.getSubscriberId(context)));
		category.infoMap.put(1025, StringUtils.format(Locale.getDefault().getLanguage()));
		// Reports natural-orientation size. For example, a 1080x1920 panel rotated 90° has metrics
		// width 1920 and height 1080, and is still stored as "1080x1920".
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			category.infoMap.put(1002, StringUtils.format(String.valueOf(outMetrics.widthPixels) + "x" + String.valueOf(outMetrics.heightPixels)));
		} else {
			category.infoMap.put(1002, StringUtils.format(String.valueOf(outMetrics.heightPixels) + "x" + String.valueOf(outMetrics.widthPixels)));
		}
		category.infoMap.put(1028, StringUtils.format(AppUtils.getInstance(context).getAppVersionName()));
		// Stored without StringUtils.format, unlike most other entries.
		category.infoMap.put(1047, String.valueOf(AppUtils.getInstance(context).getDeviceReachability()));

		int port = context.getResources().getInteger(R.integer.data_sms_port);
		String gcmId = Gcm.getGcm(context).getRegistrationId();

		category.infoMap.put(1048, AppUtils.getInstance(context).getDeviceReachabilityInfo(port, gcmId));
		devInfoMap.put(1000, category);

		// Category 1400 exists only after the first refresh; checkUpdateRequired relies on this.
		category = devInfoMap.get(1400, new Category());
		category.infoMap.put(1411, StringUtils.format(TelephonyUtils.getMDN(context)));
		devInfoMap.put(1400, category);
	}

	/**
	 * This method generates Dev Info xml as per the devInfoMap map generated.
	 * 
	 * @param context
	 * @return String
	 */
	public static String getDevInfo(Context context) {

		String xml = "";
		String category = "";
		Category deviceInformation = null;
		int id = 0;
		// Both branches fill categories 1000 and 1400; the jumbo one also adds categories 1100,
		// 1200, 1500, 1600 and 1700.
		boolean additional_device_info = context.getResources().getBoolean(R.bool.additional_device_info);
		if (additional_device_info) {
			refreshDevInfoMapJumbo(context);
		} else {
			refreshDevInfoMap(context);
		}
		for (int i = 0; i < devInfoMap.size(); i++) {
			id = devInfoMap.keyAt(i);
			deviceInformation = devInfoMap.get(id);
			if (deviceInformation != null) {
				// Reset per category so info elements don't carry over.
				xml = "";
				for (int j = 0; j < deviceInformation.infoMap.size(); j++) {
					try {
						// Values were already escaped by SpecialArray.put where supported;
						// String.format adds no escaping. An entry whose formatting throws is
						// silently dropped.
						xml += String.format(INFO_ELEMENT, deviceInformation.infoMap.keyAt(j), deviceInformation.infoMap.get(deviceInformation.infoMap.keyAt(j)));
					} catch (Exception e) {

					}
				}
				try {
					// The category id written is the map key, not Category.id. Categories built
					// here with new Category() have id 0.
					category += String.format(CATEGORY_ELEMENT, devInfoMap.keyAt(i), xml);
				} catch (Exception e) {
				}
			}

		}
		return String.format(DEV_INFO_XML, category);
	}

	/**
	 * This method takes string of xml and parses it to generate Sparse object
	 * used to hold Device information.
	 * 
	 * @param devInfoXml
	 *            as string
	 * @return Sparse Device Information Object
	 */
	private static SparseArray<Category> createDevInfoMap(String devInfoXml) {
		NodeList categoryNodes;
		SparseArray<Category> tempDevInfoMap = new SparseArray<Category>();
		Category category;
		Element categoryElement;
		NodeList infoNodes;
		Element info;
		int infoId;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new ByteArrayInputStream(devInfoXml.getBytes())));
			// The default factory is not namespace-aware, so plain tag names match despite the
			// default xmlns in DEV_INFO_XML.
			categoryNodes = document.getElementsByTagName("category");
			for (int i = 0; i < categoryNodes.getLength(); i++) {
				categoryElement = (Element) categoryNodes.item(i);
				// Collects every descendant info element of this category.
				infoNodes = categoryElement.getElementsByTagName("info");
				category = new Category();
				category.id = XmlUtils.getIntAttribute(categoryElement, "id");
				// Categories and infos with a non-positive id are skipped.
				if (category.id > 0) {
					for (int j = 0; j < infoNodes.getLength(); j++) {
						info = (Element) infoNodes.item(j);
						infoId = XmlUtils.getIntAttribute(info, "id");
						if (infoId > 0) {
							// getTextContent returns unescaped text. SpecialArray.put re-escapes
							// it, so parsed values compare like freshly gathered ones.
							category.infoMap.put(infoId, info.getTextContent());
						}
					}
					tempDevInfoMap.put(category.id, category);
				}
			}
		} catch (ParserConfigurationException e) {
			ApLog.printStackTrace(e);
		} catch (SAXException e) {
			ApLog.printStackTrace(e);
		} catch (IOException e) {
			ApLog.printStackTrace(e);
		}
		// On a parse error, whatever was collected so far is returned, possibly an empty map.
		return tempDevInfoMap;
	}

	/**
	 * Checks whether the stored device info differs from the current one. If
	 * either mdn or imei has changed an update is required. The stored device
	 * info is replaced with the current one.
	 * 
	 * @param enrollmentData
	 * @return true if update is required else false
	 */
	protected static boolean checkUpdateRequired(Context context, EnrollmentData enrollmentData) {

		// Only becomes false when both MDN and IMEI match the stored values.
		boolean updateRequired = true;
		String dbDevInfo = enrollmentData.getDeviceInfo();

		// The refresh must run first so devInfoMap holds current values for the comparison below.
		boolean additional_device_info = context.getResources().getBoolean(R.bool.additional_device_info);
		if (additional_device_info) {
			refreshDevInfoMapJumbo(context);
		} else {
			refreshDevInfoMap(context);
		}

		if (StringUtils.isValid(dbDevInfo)) {
			SparseArray<Category> sparseDBInfo = EnrollmentDevInfo.createDevInfoMap(dbDevInfo);
			String dbMdn = sparseDBInfo.get(1400, new Category()).infoMap.get(1411);
			String currentMdn = EnrollmentDevInfo.devInfoMap.get(1400).infoMap.get(1411);
			String dbImei = sparseDBInfo.get(1000, new Category()).infoMap.get(1021);
			String currentImei = EnrollmentDevInfo.devInfoMap.get(1000).infoMap.get(1021);
			// PhoneNumberUtils.compare tolerates formatting differences between numbers; the IMEI
			// below must match exactly.
			if (PhoneNumberUtils.compare(dbMdn, currentMdn)) {
				if (dbImei != null && dbImei.compareTo(currentImei) == 0) {
					updateRequired = false;
				}
			}
		} else {
			ApLog.d("Update Required");
		}
		// Insert Updated Dev Info
		enrollmentData.setDeviceInfo(EnrollmentDevInfo.getDevInfo(context));
		return updateRequired;
	}

	/**
	 * Checks if MDN is updated in current DevInfo.If yes returns true.If the
	 * current MDN is not available returns false.
	 * 
	 * @param context
	 * @param enrollmentData
	 * @return true if MDN has been updated else false
	 */
	public static boolean isMdnUpdated(Context context, EnrollmentData enrollmentData) {

		boolean updateRequired = false;

		String dbDevInfo = enrollmentData.getDeviceInfo();
		String currentMdn = StringUtils.format(TelephonyUtils.getMDN(context));

		// An unreadable current MDN never signals a change, and stored info is not consulted.
		if (currentMdn.equalsIgnoreCase("Not Available")) {
			updateRequired = false;
		}
		// If DB is empty perform MDN change
		else if (StringUtils.isValid(dbDevInfo)) {
			SparseArray<Category> sparseDBInfo = EnrollmentDevInfo.createDevInfoMap(dbDevInfo);
			String dbMdn = sparseDBInfo.get(1400, new Category()).infoMap.get(1411);

			// A stored "Not Available" counts as changed, so an MDN that has become readable
			// triggers an update.
			if (dbMdn != null && !dbMdn.equalsIgnoreCase("Not Available") && PhoneNumberUtils.compare(dbMdn, currentMdn)) {
				updateRequired = false;
			} else {
				updateRequired = true;
			}
		} else {
			updateRequired = true;
			ApLog.d("Update Required");
		}
		return updateRequired;
	}

	private static String print() {
		return toString(devInfoMap);
	}

	private static String toString(SparseArray<Category> sparseDBInfo) {
		StringBuilder arrayString = new StringBuilder();
		Category category = null;
		for (int i = 0; i < sparseDBInfo.size(); i++) {
			category = sparseDBInfo.get(sparseDBInfo.keyAt(i));
			arrayString.append("[" + category.toString() + "];");
		}
		return arrayString.toString();
	}

	/**
	 * get returns the escaped form on API 16 and above and the raw value below it.
	 */
	public static class SpecialArray extends SparseArray<String> {

		/**
		 * This method is overridden to pass String value for info nodes through
		 * Html.escapeHtml (where available) to avoid any unsupported
		 * character in the XML.
		 */
		@Override
		public void put(int key, String value) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				super.put(key, Html.escapeHtml(value).replace("&nbsp;", "&#160;"));
			} else {
				super.put(key, value);
			}
		}
	}

	/**
	 * Category class holds mapping between Category value and a SparseArray
	 * used to store info values for that category
	 */
	public static class Category {
		/**
		 * Set only by the parser; getDevInfo uses the map key instead.
		 */
		int id;
		public SpecialArray infoMap = new SpecialArray();

		/**
		 * Lists the info nodes of this category as key:value pairs.
		 */
		@Override
		public String toString() {
			StringBuilder arrayString = new StringBuilder();
			for (int i = 0; i < infoMap.size(); i++) {
				arrayString.append(infoMap.keyAt(i) + ":" + infoMap.get(infoMap.keyAt(i)) + ";");
			}
			return arrayString.toString();
		}
	}

	/**
	 * Update the map with updated values from system, including additional
	 * device information.Already present values are replaced with new
	 * values.Generates map at runtime
	 * 
	 * @param context
	 */
	private static void refreshDevInfoMapJumbo(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics outMetrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(outMetrics);
		} else {
			display.getMetrics(outMetrics);
		}
		Category category = devInfoMap.get(1000, new Category());
		category.infoMap.put(1017, StringUtils.format(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		category.infoMap.put(1021, StringUtils.format(TelephonyUtils.getDeviceId(context)));
		category.infoMap.put(1022,  StringUtils.format(TelephonyUtils.getPEsn(context)));
		category.infoMap.put(1023, StringUtils.format(TelephonyUtils.getSubscriberId(context)));
		category.infoMap.put(1025, StringUtils.format(Locale.getDefault().getLanguage()));
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
			category.infoMap.put(1002, StringUtils.format(String.valueOf(outMetrics.widthPixels) + "x" + String.valueOf(outMetrics.heightPixels)));
		} else {
			category.infoMap.put(1002, StringUtils.format(String.valueOf(outMetrics.heightPixels) + "x" + String.valueOf(outMetrics.widthPixels)));
		}
		category.infoMap.put(1028, StringUtils.format(AppUtils.getInstance(context).getAppVersionName()));
		category.infoMap.put(1047, String.valueOf(AppUtils.getInstance(context).getDeviceReachability()));

		int port = context.getResources().getInteger(R.integer.data_sms_port);
		String gcmId = Gcm.getGcm(context).getRegistrationId();

		category.infoMap.put(1048, AppUtils.getInstance(context).getDeviceReachabilityInfo(port, gcmId));
		devInfoMap.put(1000, category);

		// Category is the same object just put under 1000, so these later entries still land in
		// the map.
		category.infoMap.put(1049, String.valueOf(DeviceId.MAC.getValue(context)));
		category.infoMap.put(1050, String.valueOf(DeviceId.HSN.getValue(context)));
		EnrollmentData edata = EnrollmentData.getHomeEnrollment(context);
		// Stored raw, without StringUtils.format.
		category.infoMap.put(1051, edata.getAlternativeId());
		category.infoMap.put(1052, String.valueOf(AppUtils.getInstance(context).getTnCAccepted()));

		// Insertion order here doesn't matter; output is ordered by key.
		category = devInfoMap.get(1500, new Category());
		Device.getInstance(context).addBatteryInformation(category);
		devInfoMap.put(1500, category);

		category = devInfoMap.get(1700, new Category());
		Device.getInstance(context).addWirelessLanInformation(category);
		devInfoMap.put(1700, category);

		category = devInfoMap.get(1600, new Category());
		Device.getInstance(context).addBluetoothInformation(category);
		devInfoMap.put(1600, category);

		category = devInfoMap.get(1400, new Category());
		Device.getInstance(context).addRadioInformation(category);
		devInfoMap.put(1400, category);

		category = devInfoMap.get(1100, new Category());
		// The category id is passed along with the category.
		Device.getInstance(context).addPhoneStorageInformation(category, 1100);
		devInfoMap.put(1100, category);

		category = devInfoMap.get(1200, new Category());
		Device.getInstance(context).addRAMStorage(category, 1200);
		devInfoMap.put(1200, category);

	}
}
