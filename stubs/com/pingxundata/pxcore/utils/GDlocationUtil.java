// Stand-in for the AMap positioning service (device service, not rebuilt): one answer from the last known location and the platform Geocoder.
package com.pingxundata.pxcore.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import java.util.List;
import java.util.Locale;

public final class GDlocationUtil {

    public interface MyLocationListener {
        void result(AMapLocation location);
    }

    private static volatile Context context;

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    /** Posts one answer to the main thread; area names are "" where nothing is known. */
    public static void getCurrentLocation(MyLocationListener listener) {
        Context c = context;
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (last == null && c != null) {
                    last = ((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);
                }
            } catch (RuntimeException ignored) {
                // no permission or no such provider: try the next one
            }
        }
        AMapLocation a = last != null ? new AMapLocation(last) : new AMapLocation("lbs");
        a.setProvince("");
        a.setCity("");
        a.setDistrict("");
        try {
            List<Address> found = last == null ? null : new Geocoder(c, Locale.getDefault()).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address ad = found.get(0);
                a.setProvince(ad.getAdminArea() == null ? "" : ad.getAdminArea());
                a.setCity(ad.getLocality() == null ? "" : ad.getLocality());
                a.setDistrict(ad.getSubLocality() == null ? "" : ad.getSubLocality());
            }
        } catch (Exception ignored) {
            // no geocoder answer: the names stay ""
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.result(a));
    }
}
