// Stand-in for the AMap location SDK: only the members this app calls.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving(LocationManager.NETWORK_PROVIDER),
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    public enum AMapLocationProtocol {
        HTTP
    }

    long interval = 2000;
    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    // The fixes come from the phone here, so the protocol of AMap's own service does not matter.
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }
}
