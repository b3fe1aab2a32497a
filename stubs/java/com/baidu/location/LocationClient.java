/*
 * Stand-in for the Baidu location SDK's LocationClient (not served): takes its fixes from Android's
 * LocationManager (GPS and network providers) and hands each to its listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location);
            for (BDAbstractLocationListener l : listeners) {
                l.onReceiveLocation(fix);
            }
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

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // scanSpan is the minimum time and 0 metres the minimum distance, so a span of 0
                // streams every fix, where the Baidu client locates once for a span under 1000 ms.
                // Both providers feed the same listeners, so GPS and network fixes interleave.
                manager.requestLocationUpdates(provider, option.scanSpan, 0, fixes, Looper.getMainLooper());
            } catch (RuntimeException e) { // no such provider, or no location permission
                Log.w("LocationClient", provider + ": " + e);
            }
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(fixes);
    }
}
