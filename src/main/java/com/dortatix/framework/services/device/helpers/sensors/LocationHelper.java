package com.dortatix.framework.services.device.helpers.sensors;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

/**
 * Looks up the device's address: the latest known location (waiting up to the timeout for one)
 * turned into an address by the geocoder. The lookup runs on its own thread; when it is done the
 * result is kept for returnResult and the lock is notified. The result has "status" true with
 * latitude, longitude and the address fields, or false with a "reason".
 */
public class LocationHelper {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};
    private static JSONObject sResult = new JSONObject();

    public LocationHelper(final Context context, final Object lock, final int timeout) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = lookUp(context, timeout);
                synchronized (lock) {
                    sResult = result;
                    lock.notifyAll();
                }
            }
        }).start();
    }

    public static JSONObject returnResult() {
        return sResult;
    }

    private static JSONObject lookUp(Context context, int timeout) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", false);
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                result.put("reason", "missingPermission");
                return result;
            }
            Location location = lastLocation(context, timeout);
            if (location == null) {
                result.put("reason", "noLocation");
                return result;
            }
            result.put("latitude", location.getLatitude());
            result.put("longitude", location.getLongitude());
            List<Address> addresses = Geocoder.isPresent()
                    ? new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1) : null;
            if (addresses == null || addresses.isEmpty()) {
                result.put("reason", "noAddress");
                return result;
            }
            Address address = addresses.get(0);
            result.put("address", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
            result.put("city", address.getLocality());
            result.put("state", address.getAdminArea());
            result.put("postalCode", address.getPostalCode());
            result.put("country", address.getCountryName());
            result.put("countryCode", address.getCountryCode());
            result.put("status", true);
        } catch (JSONException | RuntimeException | java.io.IOException e) {
            Log.e("mce", LogFormatter.format("[LocationHelper] (lookUp) Exception: " + e));
        }
        return result;
    }

    /** The latest known location of any provider, polled until one is known or the timeout passes. */
    private static Location lastLocation(Context context, int timeout) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        long end = System.currentTimeMillis() + timeout;
        while (manager != null) {
            for (String provider : PROVIDERS) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
            if (System.currentTimeMillis() >= end) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }
}
