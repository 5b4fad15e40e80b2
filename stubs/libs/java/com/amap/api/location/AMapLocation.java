// Stand-in for the AMap location SDK: a fix from Android's LocationManager, with the address its Geocoder gives.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String address = "";
    String city = "";
    String locationDetail = "";

    AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getLocationDetail() {
        return locationDetail;
    }
}
