package com.bradetro.caibian;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's place for the phone: its last known GPS and network fix in the shadow location
 * manager, with both providers on, and the address Android's Geocoder gives for it
 * (Robolectric's own has none to give).
 * Used with @Config(shadows = HostGeocoder.class).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> addresses = new ArrayList<>();

    public static void place(double lat, double lon, String address, String city) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
            shadowOf(manager).setProviderEnabled(provider, true);
        }
        Address found = new Address(Locale.CHINA);
        found.setAddressLine(0, address);
        found.setLocality(city);
        addresses.clear();
        addresses.add(found);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        return new ArrayList<>(addresses);
    }
}
