package com.lannotia.sandy.core.diag;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IPhone;

/**
 * phone exposes a few "read" and "write" operations which affects the call
 * subsystem of the device
 * 
 */
public class Phone extends DiagInternals implements IPhone {

	private final Context context;

	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	protected Phone(final DiagnosticsController controller, final Context context) {
		super(controller);
		this.context = context;
	}

	/**
	 * Dials a number.
	 * 
	 * @param number
	 *            The number to be dialled.
	 * @return The status of the operation.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue dialNumber(String number) {
		final SResultValue data = new SResultValue();

		final STRING_UNICODE _number = new STRING_UNICODE();
		// Only the exec call is inside the try. The number is passed on unchecked, including when
		// it is null or empty.
		_number.setData(number);

		try {
			data.status = exec("/dev/phone/call/dial", _number);
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}

	/**
	 * Terminates an ongoing call.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue terminateCall() {
		final SResultValue data = new SResultValue();
		// There is no try here, so status is whatever exec returns and anything it throws reaches
		// the caller. clearCallLogs follows the same pattern.
		data.status = exec("/dev/phone/call/terminate");

		return data;
	}

	/**
	 * Clears the call logs.
	 * 
	 * @see SResultValue
	 */
	@Override
	public SResultValue clearCallLogs() {
		final SResultValue data = new SResultValue();
		data.status = exec("/dev/phone/call/history/clear");

		return data;
	}

	/**
	 * Gets a value indicating whether the device is capable of voice calls.
	 * 
	 * @see BooleanResult
	 */
	@Override
	public BooleanResult isVoiceCallCapable() {
		final BooleanResult data = new BooleanResult();
		final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		data.value = telephony != null && telephony.isVoiceCapable();
		data.status = ExecutionStatusCodes.Ok;
		return data;
	}

	/**
	 * Gets a value indicating whether the device is available for dial tone.
	 * 
	 * @see BooleanResult
	 */
	@Override
	public BooleanResult isDialtonePresent() {
		final BooleanResult data = new BooleanResult();
		try {
			final Reference<UINT_8> _data = new Reference<UINT_8>(new UINT_8());
			data.status = get("/dev/phone/dialtone", _data);
			if (_data.get() != null) {
				// Only a byte of exactly 0x01 means a dial tone is present. Any other value reads
				// as absent.
				data.value = (_data.get().getData().byteValue() == 0x01);
			}
		} catch (final Exception e) {
			ApLog.printStackTrace(e);
			data.status = 0x01a4;
		}

		return data;
	}
}
