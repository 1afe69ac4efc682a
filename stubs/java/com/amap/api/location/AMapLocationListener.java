// Stand-in for the AMap location listener (a plain stand-in, written for this app from its callers).
package com.amap.api.location;

public interface AMapLocationListener {
    /** Called on the main thread. */
    void onLocationChanged(AMapLocation location);
}
