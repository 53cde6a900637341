/*
 * Defines the 16-bit type identifiers for composite data records and the contract each record
 * keeps: report its identifier, encode itself to a byte array, and decode itself from a byte array
 * starting at a given offset. The identifiers fall into blocks by base value: 0x0100 for apps,
 * 0x0120 for processes, 0x0130 for users, 0x0140 for files, 0x0160 for device data and 0xa000 for
 * binary lists.
 */
package com.lannotia.diagnostics.messages.data;

public interface ICompositeData {

	final static short START_ID = 0x0100;
	final static short APPS_START_ID = START_ID;
	final static short APP_INFO_ID = 0x0101;
	final static short APP_CACHE_STAT_ID = 0x0104;
	final static short APP_STORAGE_STAT_ID = 0x0102;
	final static short APP_TRAFFIC_INFO_ID = 0x0103;
	/**
	 * Values from 0xa000 up exceed Short.MAX_VALUE and need the cast, which makes them negative:
	 * 0xa009 is stored as 40969 - 65536 = -24567, so as signed shorts they sort below 0x0100.
	 */
	final static short APP_FREQUENCY_LIST_ID = (short)0xa009;
	final static short APP_STORAGE_USAGE_LIST = (short)0xa007;
	final static short APP_CACHE_USAGE_LIST = (short)0xa008;
	final static short APP_BATTERY_USAGE_LIST = (short)0xa006;
	
	final static short APP_CPU_USAGE_LIST_ID =  (short)0xa002;
	final static short APP_DATA_USAGE_LIST_ID =  (short)0xa003;
	final static short APP_MEMORY_USAGE_LIST_ID =  (short)0xa004;
	final static short APP_INSTALLED_LIST_ID = (short) 0xa005;
	final static short APP_BACKGROUND_LIST_ID =  (short)0xa001;
	final static short APP_FREQ_ARGS_ID = (short) 0xa00b;
	final static short PING_ARGS_ID = (short)0xa00a;
	final static short SPEED_TEST_ARGS_ID = (short)0xa00c;
	final static short APP_USER_INSTALLED_ID = (short)0xa00d;
	final static short APP_LAUNCHER_ID = (short)0xa00e;	
	
	final static short DEV_START_ID = 0x0160;
	/**
	 * Each id in this chain is its predecessor plus one as a compile-time constant, so the int sum
	 * narrows to short without a cast: OS_INFO_ID is 0x0161 and LTE_SIGNAL_ID reaches 0x016e.
	 */
	final static short OS_INFO_ID = DEV_START_ID + 1;
	final static short ANDROID_OS_INFO_ID =OS_INFO_ID + 1;
	final static short OEM_INFO_ID =ANDROID_OS_INFO_ID + 1;
	final static short CLOCK_INFO_ID = OEM_INFO_ID + 1;
	final static short DISPLAY_DEVICE_INFO_ID =CLOCK_INFO_ID + 1;	
	final static short BATTERY_INFO_ID = DISPLAY_DEVICE_INFO_ID + 1;
	final static short BATTERY_STATS_ID = BATTERY_INFO_ID + 1;
	final static short MEMORY_INFO_ID = BATTERY_STATS_ID + 1;
	final static short PHONE_INFO_ID = MEMORY_INFO_ID + 1;
	final static short MESSAGE_INFO_ID = PHONE_INFO_ID + 1;
	final static short GSM_SIGNAL_ID = MESSAGE_INFO_ID + 1;
	final static short CDMA_SIGNAL_ID = GSM_SIGNAL_ID + 1;
	final static short EVDO_SIGNAL_ID = CDMA_SIGNAL_ID + 1;
	final static short LTE_SIGNAL_ID = EVDO_SIGNAL_ID + 1;
	
	/**
	 * APN_INFO_ID takes 0x016f and SIM_INFO_ID takes 0x0170, so the values do not follow
	 * declaration order; the chain then runs from 0x0171 up to ACTIVE_WIFI_STATE_ID at 0x017b.
	 */
	final static short SIM_INFO_ID = LTE_SIGNAL_ID +2;
	final static short APN_INFO_ID = LTE_SIGNAL_ID+1;
	final static short BASE_STATION_INFO_ID =  SIM_INFO_ID+1;
	final static short CELL_ID_INFO_ID = BASE_STATION_INFO_ID+1;
	final static short ACTIVE_WIFI_INFO_ID =  CELL_ID_INFO_ID+1;
	final static short BLUETOOTH_DEVICE_INFO_ID = ACTIVE_WIFI_INFO_ID+1;
	
	
	final static short LOCATION_INFO_ID = BLUETOOTH_DEVICE_INFO_ID +1; 
	final static short LOCATION_PROVIDER_INFO_ID =  LOCATION_INFO_ID +1;
	final static short TRAFFIC_INFO_ID = LOCATION_PROVIDER_INFO_ID +1;
	final static short STORAGE_INFO_ID = TRAFFIC_INFO_ID +1;
	final static short STORAGE_VOLUME_INFO_ID = STORAGE_INFO_ID +1;
	final static short CPU_USAGE = STORAGE_VOLUME_INFO_ID + 1;
	final static short ACTIVE_WIFI_STATE_ID = CPU_USAGE + 1;
	
	
	final static short PROC_START_ID =  0x0120;
	final static short PROC_DATA_ID =  PROC_START_ID + 1;
	
	
	final static short FILES_START_ID = 0x0140;
	
	/**
	 * 0x017c and 0x017d continue directly after ACTIVE_WIFI_STATE_ID. Each alias shares its value
	 * with the name above it, so a switch on getId cannot hold both names as case labels.
	 */
	final static short JUNK_FILES_DATA = 0x017c;
	final static short STORAGE_CACHE_ID=JUNK_FILES_DATA; 
	
	final static short UNINSTALL_APPS_DATA = 0x017d;
	final static short STORAGE_MEDIA_ID=UNINSTALL_APPS_DATA; 
	/**
	 * Base of the 0xa001 to 0xa00e block declared above.
	 */
	final static short  BIN_START_ID = (short)0xa000;
	
	final static short  USER_START_ID = 0x0130;
	final static short  USER_PROFILE_INFO_ID = USER_START_ID + 1;
	final static short  USERS_LIST_ID = USER_PROFILE_INFO_ID + 1;
	
	short getId();
	byte[] convertToBinary();
	void parseAsBinary(byte[] data, int index);
	
}
