package com.lannotia.sandy.core.diag;

import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.INfc;

/**
 * Represents the NFC interface on the device
 * 
 */
public class Nfc extends DiagInternals implements INfc {

	/**
	 * Constructor
	 * 
	 * @param c
	 */
	protected Nfc(DiagnosticsController c) {
		// This only hands the controller to DiagInternals. The constructor is protected, so
		// instances come from this package or from subclasses.
		super(c);
	}

	/**
	 * Gets a value indicating whether NFC is enabled on the device or not.
	 * 
	 * @see BooleanResult
	 */
	@Override
	public BooleanResult isNfcEnabled() {
		final BooleanResult data = new BooleanResult();
		// TODO: Implement this.
		return data;
	}

	/**
	 * Enable NFC.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue enableNfc() {
		// TODO: Implement this.
		return null;
	}

	/**
	 * Disable NFC.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue disableNfc() {
		// TODO: Implement this.
		return null;
	}
}
