package com.lannotia.sandy.core.diag;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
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
	private final Context context;

	protected Nfc(DiagnosticsController c, Context context) {
		// The controller goes to DiagInternals; no diagnostics node covers NFC, so the adapter is
		// read through the context. The constructor is protected, so instances come from this
		// package or from subclasses.
		super(c);
		this.context = context;
	}

	/**
	 * Gets a value indicating whether NFC is enabled on the device or not.
	 * 
	 * @see BooleanResult
	 */
	@Override
	public BooleanResult isNfcEnabled() {
		final BooleanResult data = new BooleanResult();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		// 404 on a device without NFC
		data.status = adapter == null ? ExecutionStatusCodes.NotFound : ExecutionStatusCodes.Ok;
		data.value = adapter != null && adapter.isEnabled();
		return data;
	}

	/**
	 * Enable NFC.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue enableNfc() {
		return mutateNfc(true);
	}

	/**
	 * Disable NFC.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue disableNfc() {
		return mutateNfc(false);
	}

	/**
	 * Switching NFC takes secure-settings access, as the diagnostics switches do: 405 without it,
	 * 404 without NFC, 420 when the adapter refuses.
	 */
	private SResultValue mutateNfc(boolean enable) {
		final SResultValue data = new SResultValue();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		if (adapter == null) {
			data.status = ExecutionStatusCodes.NotFound;
		} else if (!AppUtils.checkSecureSettings(context)) {
			data.status = ExecutionStatusCodes.MethodNotAllowed;
		} else {
			data.status = (enable ? adapter.enable() : adapter.disable()) ? ExecutionStatusCodes.Ok : ExecutionStatusCodes.Failure;
		}
		return data;
	}
}
