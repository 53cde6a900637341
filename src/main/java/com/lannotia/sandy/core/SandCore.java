/*
 * Lazily creates one shared SandCore, which holds a Messenger set through setMessenger and accepts
 * raw bearer message bytes.
 */
package com.lannotia.sandy.core;

import android.os.Messenger;

public class SandCore {
	private static SandCore instance = null;
	private Messenger messenger = null;
	
	private SandCore() {
	}
	
	public static SandCore get() {
		if (instance == null) {
			instance = new SandCore();
		}
		
		return instance;
	}
	
	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}
	
	public void process (byte[] bearerMessage ) {		
	}
}
