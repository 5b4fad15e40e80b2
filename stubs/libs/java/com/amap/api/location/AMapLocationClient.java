// Stand-in for the AMap location SDK over Android's LocationManager: only the members this app calls.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener updates = this::deliver;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Listens to the mode's enabled providers and hands over the newest last known fix at once.
     * With none enabled (or no permission) an error fix (code 12, as AMap's) is handed over.
     */
    public void startLocation() {
        started = true;
        Location last = null;
        boolean listening = false;
        try {
            for (String provider : option.mode.providers) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                    listening = true;
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (last == null || known.getTime() > last.getTime())) {
                        last = known;
                    }
                }
            }
        } catch (SecurityException e) {
            listening = false;
        }
        if (!listening) {
            AMapLocation error = new AMapLocation(new Location(""));
            error.errorCode = 12;
            error.locationDetail = "缺少定位权限或定位开关未打开";
            handler.post(() -> hand(error));
        } else if (last != null) {
            Location fix = last;
            handler.post(() -> deliver(fix));
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        AMapLocation fix = new AMapLocation(location);
        try {
            // Each fix's address and city are looked up on the phone with Android's Geocoder, on
            // the main thread where the fixes arrive. AMap's own fixes bring their address from
            // AMap's service.
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                fix.address = found.get(0).getAddressLine(0);
                fix.city = found.get(0).getLocality();
            }
        } catch (IOException e) {
            // no geocoder service: the fix has coordinates only, as AMap's GPS fixes without network
        }
        hand(fix);
    }

    private void hand(AMapLocation fix) {
        if (started && listener != null) {
            listener.onLocationChanged(fix);
        }
    }
}
