package com.dortatix.diagnostics.Connectivity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Passes on the first position fix from the GPS receiver; fails when GPS is switched off, and
 * as a timeout when no fix comes. The accuracy of the fix (m) goes out as Extra.
 */
public class GPS_STATUS extends GenericTestActivity implements LocationListener {
    private LocationManager m_locationManager;

    @Override
    protected int titleRes() { return R.string.gps_header; }

    @Override
    protected int instructionsRes() { return R.string.gps_instructions; }

    @Override
    protected String iconName() { return "iconconnectivity.svg"; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (m_locationManager == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            cancelTest("Hardware isn't available");
            return;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            cancelTest("Missing Permission");
            return;
        }
        if (!m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            m_extra = "gpsDisabled";
            TestDone(false, false);
            return;
        }
        m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
    }

    @Override
    protected void stopTest() {
        if (m_locationManager != null) {
            m_locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        m_extra = String.valueOf(location.getAccuracy());
        TestDone(true, false);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
