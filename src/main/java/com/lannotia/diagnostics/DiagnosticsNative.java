/*
 * Native bindings to the diag library, which is loaded once when the class initializes.
 */
package com.lannotia.diagnostics;

public class DiagnosticsNative
{
	static {
		System.loadLibrary("diag");
	}
	
	public static native int isRooted();
	public static native long measureDirSize(String path);
}
