/*
 * Returns the device's most recent known location as a LocationInfoData record, serialized to
 * GZip-compressed UTF-16LE JSON. It tries three sources in turn, and if none has a location it
 * sends the record with its fields left at their defaults.
 */
package com.lannotia.diagnostics.modules.objects.dev.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.LocationInfoData;
import com.lannotia.tools.IToolService;

public class CurrentLocation extends GetDMObject {

	public CurrentLocation(IToolService service, Node node) {
		super(service, node);
	}

	@Override
	public DataRecord getData() throws Exception {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		LocationInfoData data = new LocationInfoData();
		Location loc = locationManager.getLastLocation();
		if (loc == null) {
			// The fallback order is the manager's getLastLocation, then the GPS provider's cached
			// fix, then the passive provider's.
			loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (loc == null) {
			loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		if (loc == null) {
			// do nothing
		} else {
			data.latitude = loc.getLatitude();
			data.longtitude = loc.getLongitude();
			data.altitude = loc.getAltitude();
			data.bearing = loc.getBearing();
			data.accuracy = loc.getAccuracy();
			data.speed = loc.getSpeed();
			data.provider = loc.getProvider();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Nanoseconds since boot are divided down to microseconds, so 5,000,000,000 ns
				// becomes 5,000,000. This is time since boot, not wall-clock time, and it stays
				// unset below API 17.
				data.fixTime = loc.getElapsedRealtimeNanos() / 1000L;
			}

			data.satellites = loc.getExtras() != null ? loc.getExtras().getInt("satellites", 0) : 0;
		}

		// building response data
		DataRecord d = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
		d.setData(LocationInfoData.class, data);

		return d;
	};

}
