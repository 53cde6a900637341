/*
 * Defines integer cause codes as a family base ORed with a small number, and looks a code up by
 * field name through reflection.
 */
package com.lannotia.core.interfaces;

import java.lang.reflect.Field;

import com.lannotia.core.logger.ApLog;

public class CauseCodes {	
	private static final int CpCauseCodeBase 		= 0x40000000;
	/**
	 * With the top bit set, this base and every code built on it is a negative int; for example
	 * DEV_APPSTUB_FATAL_ERROR is 0x81000001.
	 */
	private static final int AppStubCauseCodeBase	= 0x81000000;
	
	public static final int CP_UNKNOWN_ERROR =  (CpCauseCodeBase | 0x00000000);
	public static final int CP_FATAL_ERROR =  (CpCauseCodeBase | 0x00000001);
	/**
	 * 0x40000000 | 0x64 gives 0x40000064.
	 */
	public static final int NEGO_REQ_NOT_SUPPORTED =  (CpCauseCodeBase | 0x00000064);
	public static final int DSKE_KEY_NOT_FOUND =  (CpCauseCodeBase | 0x00000065);
	public static final int DSKE_DECRYPT_FAILED =  (CpCauseCodeBase | 0x00000066);
	public static final int DSKE_UNKNOWN_CRYPTO_SUITE =  (CpCauseCodeBase | 0x00000067);
	
	public static final int DEV_APPSTUB_FATAL_ERROR =  (AppStubCauseCodeBase | 0x00000001);
	public static final int DEV_APPSTUB_SIG_VERIFY_FAILED =  (AppStubCauseCodeBase | 0x00000002);
	public static final int DEV_APPSTUB_UNDEFINED =  (AppStubCauseCodeBase | 0x00000002);
	
	public static String TryGetCauseName(int causeCode) {
		return "";
	}
		
	public static int TryGetCauseCode(String causeName) {
		// Stays 0 when the class or field cannot be found or read; each failure is only logged.
		int causeCode=0;
		try {
			Class<?> clazz = Class.forName("com.Lannotia.Device.Security.CauseCodes");
			Field causeCodeValue = clazz.getField(causeName);
			// The receiver is null because a static field is read.
			causeCode = causeCodeValue.getInt(null);			
		} catch (ClassNotFoundException e) {
			ApLog.printStackTrace(e);
		} catch (IllegalArgumentException e) {
			ApLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ApLog.printStackTrace(e);
		} catch (SecurityException e) {
			ApLog.printStackTrace(e);
		} catch (NoSuchFieldException e) {
			ApLog.printStackTrace(e);
		}
		
		return causeCode;
	}
}
