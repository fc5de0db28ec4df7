package com.calvedor.sender.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.interf.OnMyLocListener;

/**
 * The courier's position from Android's LocationManager. cLoc is the newest fix, null until one is
 * known. get is cheap (list rows call it for every row): it reads the enabled providers' last fixes
 * and, the first time, asks them for updates.
 */
public class MyLocation {
    public static LatLng cLoc;
    private static long fixTime;
    private static LocationManager updating;

    private static final LocationListener UPDATES = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            take(location);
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
    };

    public static void get(Context ctx, OnMyLocListener l) {
        LocationManager lm = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            boolean subscribe = updating != lm;
            for (String provider : lm.getProviders(true)) {
                take(lm.getLastKnownLocation(provider));
                if (subscribe) {
                    lm.requestLocationUpdates(provider, 60000, 50, UPDATES, Looper.getMainLooper());
                    updating = lm;
                }
            }
        } catch (SecurityException e) {
            // location permission not granted: keep the last fix, if any
        }
        if (l != null && cLoc != null) {
            BDLocation location = new BDLocation();
            location.setLatitude(cLoc.latitude);
            location.setLongitude(cLoc.longitude);
            l.onMyLoc(cLoc, location);
        }
    }

    private static void take(Location location) {
        if (location != null && location.getTime() >= fixTime) {
            fixTime = location.getTime();
            cLoc = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Great-circle distance in metres (haversine on a sphere of the Earth's mean radius).
     */
    public static double getDistance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
