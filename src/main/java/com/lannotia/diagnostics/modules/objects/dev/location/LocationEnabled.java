/*
 * Reads and writes whether location is on, exchanging a one-byte value. Above API 18 the byte is
 * the index of a LocationMode constant, mapped to and from the secure LOCATION_MODE setting. On
 * older releases a get reports 1 when any provider is enabled and 0 otherwise. A set needs the
 * secure-settings check to pass and confirms success by reading the setting back.
 */
package com.lannotia.diagnostics.modules.objects.dev.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.lannotia.core.enums.EnumConverter;
import com.lannotia.core.enums.ReverseEnumMap;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

import java.util.List;

public class LocationEnabled extends GetSetDMObject {

	public LocationEnabled(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	public DataRecord getDetail(short id, ICommandCallback callback) throws Exception {
		UINT_8 data = new UINT_8();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			int mode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
			// The stored mode is mapped back to its constant through the reverse map, and that
			// constant's ordinal is sent, so a stored off mode is sent as 0.
			data.setData((byte) LocationMode.getMode(mode).ordinal());
		} else {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			List<String> list = locationManager.getProviders(true);
			data.setData((byte) (list.size() > 0 ? 1 : 0));
		}
		DataRecord d = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
		d.setData(UINT_8.class, data);
		return d;
	}

	@Override
	public void setDetail(short id, ICommandCallback callback, DataRecord param) throws Exception {
		UINT_8 data = param.getData(UINT_8.class);
		boolean res = false;

		if (AppUtils.checkSecureSettings(mContext)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// The incoming byte indexes values(), so 0 selects OFF and both 1 and 2 select the
				// high-accuracy mode. An index past the last constant throws
				// ArrayIndexOutOfBoundsException.
				Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE, LocationMode.values()[data.getData()].getMode());
				// The setting is read back because putInt's result is not used. The command
				// succeeds only when the stored mode equals the requested one.
				int mode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
				res = mode == LocationMode.values()[data.getData()].getMode();
			} else {
				LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				List<String> list = locationManager.getProviders(false);
				for (String p : list) {
				}
			}

			if (res) {
				callback.onCommandCompleted(id, CommandResult.createCompleted(null));
			} else {
				callback.onCommandCompleted(id, CommandResult.ERROR);
			}
		} else {
			// Without secure-settings access no write is attempted, and the caller gets
			// NOT_SUPPORTED rather than ERROR.
			callback.onCommandCompleted(id, CommandResult.NOT_SUPPORTED);
		}
	}

	public enum LocationMode implements EnumConverter<Integer, LocationMode> {

		/**
		 * Declaration order is part of the wire format, because ordinals are what get and set
		 * exchange. Reordering or inserting constants changes what clients' bytes mean. ON and
		 * HIGH_ACCURACY carry the same setting value.
		 */
		OFF(Settings.Secure.LOCATION_MODE_OFF), ON(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY), HIGH_ACCURACY(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY), BATTERY_SAVING(Settings.Secure.LOCATION_MODE_BATTERY_SAVING), SENSORS_ONLY(Settings.Secure.LOCATION_MODE_SENSORS_ONLY);

		private static ReverseEnumMap<LocationMode> modeReverseEnumMap = new ReverseEnumMap<LocationMode>(LocationMode.class);

		private int mode;

		private LocationMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return this.mode;
		}

		@Override
		public Integer getValue() {
			return this.mode;
		}

		@Override
		public LocationMode getEnum(Integer value) {
			return modeReverseEnumMap.get(value);
		}

		@Override
		public LocationMode getEnum(String value) {
			return LocationMode.valueOf(value);
		}

		public static LocationMode getMode(int wifiState) {
			return modeReverseEnumMap.get(wifiState);
		}

	};

}
