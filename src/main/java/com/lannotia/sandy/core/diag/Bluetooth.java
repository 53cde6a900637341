package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.BluetoothInfo;
import com.lannotia.sandy.sandbag.diag.BluetoothInfoResult;
import com.lannotia.sandy.sandbag.diag.BluetoothState;
import com.lannotia.sandy.sandbag.diag.IBluetooth;

/**
 * This is the class that defines a device Bluetooth, in terms of the methods
 * exposed on this class, as bluetooth related operations that can be performed
 * on a device. <br>
 * <br>
 * It inherits from the internal class amely {@link DiagInternals} that provides
 * plumbing for performing get/set/exec operations.
 */
public class Bluetooth extends DiagInternals implements IBluetooth {
	
	/**
	 * Instantiates a new bluetooth, taking {@link DiagnosticsController} as a
	 * parameter.
	 * 
	 * @param controller
	 *            the controller
	 */
	protected Bluetooth(DiagnosticsController controller) {
		super(controller);
	}
	
	@Override
	public BluetoothInfoResult getBluetoothInfo() {
		BluetoothInfoResult result = new BluetoothInfoResult();
		try {
			// ret collects one bit per read: 0x01 when a get returned 200, 0x02 otherwise. The
			// bits are ORed, so 0x02 survives if any read failed. For example, 200, then a
			// failure, then a failure gives 0x03, which is reported as 420.
			byte ret = 0x01;
			{
				Reference<STRING_UNICODE> address = new Reference<STRING_UNICODE>(
						new STRING_UNICODE());
				ret = get("/dev/radio/bluetooth/address", address) == ExecutionStatusCodes.Ok ? (byte) 0x01
						: (byte) 0x02;
				if (address.get() != null) {
					result.value.address.value =
							address.get().getData();
				} else {
					// An empty holder stops the remaining reads, and the result keeps its default
					// status.
					return result;
				}
			}
			{
				Reference<STRING_UNICODE> name = new Reference<STRING_UNICODE>(
						new STRING_UNICODE());
				ret = (byte) (ret | (get("/dev/radio/bluetooth/name", name) == ExecutionStatusCodes.Ok ? (byte) 0x01
						: (byte) 0x02));
				if (name.get() != null) {
					result.value.name.value =
							name.get().getData();
				} else {
					return result;
				}
			}
			{
				Reference<UINT_8> state = new Reference<UINT_8>(new UINT_8());
				ret = (byte) (ret | (get("/dev/radio/bluetooth/state", state) == ExecutionStatusCodes.Ok ? (byte) 0x01
						: (byte) 0x02));
				if (state.get() != null) {
					// The state byte is used directly as an ordinal of BluetoothState. A value
					// outside the enum's index range throws and ends up as 420.
					result.value.state =
							BluetoothState.values()[state.get().getData()];
				} else {
					return result;
				}
			}

			// Bit 0x02 is tested, so 420 results when any read did not return 200. Any early
			// return above skips this and leaves status unassigned.
			result.status = (ret & (byte) 0x02) == (byte) 0x00 ? ExecutionStatusCodes.Ok
					: ExecutionStatusCodes.Failure;

		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			result.status = ExecutionStatusCodes.Failure;
		}
		return result;

	}

	@Override
	public SResultValue enableBluetooth() {

		return mutateBluetoothState(true);
	}

	/**
	 * Mutate Bluetooth state.
	 * 
	 * @param enabled
	 *            the enable flag.
	 * 
	 * @return the SResponse value
	 */
	private SResultValue mutateBluetoothState(boolean enabled) {
		SResultValue result = new SResultValue();
		UINT_8 state = new UINT_8();
		if (enabled) {
			// The written value is the enum ordinal, so the order of BluetoothState must match
			// what the state node expects. The read at 621 decodes the same way.
			state.setData((byte) BluetoothState.On.ordinal());
		} else {
			state.setData((byte) BluetoothState.Off.ordinal());
		}
		result.status = set("/dev/radio/bluetooth/state", state);
		return result;
	}

	@Override
	public SResultValue disableBluetooth() {
		return mutateBluetoothState(false);
	}
}
