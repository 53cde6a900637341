/*
 * Checked exception that SpeedTester throws when a transfer errors mid-test.
 */
package com.lannotia.diagnostics.modules.objects.bin.tests.net;

public class SpeedException extends Exception {

	String message = "";

	public SpeedException() {
	}
	
	public SpeedException(String message)
	{
		this.message = message;
	}
	
}
