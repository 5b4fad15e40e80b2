/*
 * Holds one AMap location client for the whole app. init() builds it once from the application
 * context in high-accuracy mode. startLocation() and stopLocation() act on that client and do
 * nothing until init() has run. Callers attach listeners to the client returned by init() or
 * getmLocationClient().
 */
package com.bradetro.caibian.manager;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

public class LocationUtils {
    private static AMapLocationClient mLocationClient;

    /**
     * Returns null until init() has run.
     */
    public static AMapLocationClient getmLocationClient() {
        return mLocationClient;
    }

    /**
     * Later calls return the first client unchanged and ignore the context passed in.
     */
    public static AMapLocationClient init(Context context) {
        if (mLocationClient == null) {
            // The client keeps the application context rather than the caller's, so the static
            // field does not hold on to an Activity.
            mLocationClient = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // The interval is in milliseconds, so 30000 requests a fix every 30 seconds.
            option.setInterval(30000);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(option);
        }
        return mLocationClient;
    }

    public static void startLocation() {
        // Starts the client when it exists and is not started yet.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.startLocation();
        }
    }

    public static void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }
}
