// Stand-in for the Baidu location SDK's client (not served here). The device is the host's: its fix is
// the city, district and position that the system properties stub.location.city, stub.location.district,
// stub.location.lat and stub.location.lng are set to (no city set means no fix). Started, it hands that fix
// to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * Ignored here; the Baidu SDK locates by the option's mode, coordinate type and other
     * settings.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = new BDLocation(System.getProperty("stub.location.city"),
                        System.getProperty("stub.location.district"),
                        Double.parseDouble(System.getProperty("stub.location.lat", "0")),
                        Double.parseDouble(System.getProperty("stub.location.lng", "0")));
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
