/*
 * Holds process-wide values in four static ConcurrentHashMaps, one per type, so the same key can
 * hold an independent entry in each. An add overwrites the old entry, an entry lasts until it is
 * removed or the process ends, and removing an absent key does nothing.
 */
package com.lannotia.core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalStatics {
	/**
	 * ConcurrentHashMap rejects null keys and values, so adding a null value or looking up a null
	 * key throws NullPointerException.
	 */
	private static Map<String, String> stringsMap = new ConcurrentHashMap<String, String>();
	private static Map<String, Boolean> booleansMap = new ConcurrentHashMap<String, Boolean>();
	private static Map<String, Integer> integersMap = new ConcurrentHashMap<String, Integer>();
	private static Map<String, Object> objectsMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Null cannot be stored, so a null from get means the key is absent and defValue is returned.
	 */
	public static String getString(String key, String defValue) {
		String value = stringsMap.get(key);
		if (value != null) {
			return value;
		}
		return defValue;
	}

	public static Boolean getBoolean(String key, Boolean defValue) {
		if (booleansMap.containsKey(key)) {
			return booleansMap.get(key);
		}
		return defValue;
	}

	public static Integer getInteger(String key, Integer defValue) {
		if (integersMap.containsKey(key)) {
			return integersMap.get(key);
		}
		return defValue;
	}

	public static Object getObject(String key, Object defValue) {
		if (objectsMap.containsKey(key)) {
			return objectsMap.get(key);
		}
		return defValue;
	}

	/**
	 * The one-argument getters fall back to fixed defaults: an empty string here, and false, -1
	 * and null in the others. A stored -1 looks the same as a missing integer.
	 */
	public static String getString(String key) {
		if (stringsMap.containsKey(key)) {
			return stringsMap.get(key);
		}
		return "";
	}

	public static Boolean getBoolean(String key) {
		if (booleansMap.containsKey(key)) {
			return booleansMap.get(key);
		}
		return false;
	}

	public static Integer getInteger(String key) {
		if (integersMap.containsKey(key)) {
			return integersMap.get(key);
		}
		return -1;
	}

	public static Object getObject(String key) {
		if (objectsMap.containsKey(key)) {
			return objectsMap.get(key);
		}
		return null;
	}

	public static void addString(String key, String value) {
		stringsMap.put(key, value);
	}

	public static void addBoolean(String key, Boolean value) {
		booleansMap.put(key, value);
	}

	public static void addInteger(String key, Integer value) {
		integersMap.put(key, value);
	}

	public static void addObject(String key, Object value) {
		objectsMap.put(key, value);
	}

	public static void removeString(String key) {
		stringsMap.remove(key);
	}

	public static void removeBoolean(String key) {
		booleansMap.remove(key);
	}

	public static void removeInteger(String key) {
		integersMap.remove(key);
	}

	public static void removeObject(String key) {
		objectsMap.remove(key);
	}
}
