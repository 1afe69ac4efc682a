// Stand-in for the AMap location client (a plain stand-in, written for this app from its callers):
// no map service is reached. startLocation() answers once, on the main thread, from Android's own
// LocationManager (the newest last known fix of any provider) with android.location.Geocoder
// naming the city and district; without a fix it answers a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Ignored: every startLocation() answers once. */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        // the geocoder may block on the network, so the lookup runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation result = locate();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onLocationChanged(result);
                        }
                    }
                });
            }
        }, "location-stand-in").start();
    }

    /** Releases the client: an answer still under way reaches no listener. */
    public void onDestroy() {
        mListener = null;
    }

    private AMapLocation locate() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.NO_PERMISSION, 0, 0, null, null);
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.NO_FIX, 0, 0, null, null);
        }
        String city = null;
        String district = null;
        try {
            if (Geocoder.isPresent()) {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                    district = address.getSubLocality();
                }
            }
        } catch (Exception e) {
            // no geocoder service reachable: the fix is reported without names
        }
        return new AMapLocation(AMapLocation.LOCATION_SUCCESS, best.getLatitude(), best.getLongitude(),
                city, district);
    }
}
