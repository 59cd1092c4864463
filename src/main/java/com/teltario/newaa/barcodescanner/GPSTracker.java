package com.teltario.newaa.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device location through LocationManager (GPS or network provider) and turns
 * locations into addresses and back through Geocoder. Without location permission or an enabled
 * provider, getLocation returns null instead of throwing.
 */
public class GPSTracker implements LocationListener {

    public static final int LOCATION_PERMISSIONS_REQUEST_CODE = 1;
    // updates no more often than every 10 meters or every minute
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;

    private final Activity mActivity;
    private LocationManager mLocationManager;
    private Location mLocation;

    public GPSTracker(Activity activity) {
        mActivity = activity;
        mLocationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the location permissions when neither is granted.
     */
    public void checkPermission() {
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(mActivity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * True when the permission is held and the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        if (mLocationManager == null || !hasPermission()) {
            return false;
        }
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts updates from the enabled providers and returns the newest known fix, network first
     * and GPS over it; null without permission, provider or fix.
     */
    public Location getLocation() {
        if (!canGetLocation()) {
            return mLocation;
        }
        try {
            String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
            for (String provider : providers) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, mActivity.getMainLooper());
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        mLocation = last;
                    }
                }
            }
        } catch (SecurityException e) {
            Util.log("GPSTracker: " + e.toString());
        }
        return mLocation;
    }

    /**
     * Address line of the current location, or null when there is no location or no address.
     */
    public String getAddressByLocation() {
        Location location = getLocation();
        if (location == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mActivity, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Util.log("GPSTracker: " + e.toString());
        }
        return null;
    }

    /**
     * Position of the first match for the address; null when it cannot be resolved. Blocks, so
     * callers run it off the UI thread.
     */
    public LatLng getLocationByAddress(String address) {
        try {
            List<Address> addresses = new Geocoder(mActivity, Locale.getDefault()).getFromLocationName(address, 1);
            if (addresses != null && addresses.size() > 0) {
                return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            }
        } catch (Exception e) {
            Util.log("GPSTracker: " + e.toString());
        }
        return null;
    }

    /**
     * Offers the system location settings when no provider can be used.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.gps_settings_title);
        builder.setMessage(R.string.gps_settings_message);
        builder.setPositiveButton(R.string.gps_settings_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void stopUsingGPS() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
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
