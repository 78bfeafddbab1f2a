/*
 * Obtains one location fix through a LocationClient and reports it to a LocationCallback on the
 * thread that created the helper. The constructor configures the client and binds a Handler to
 * that thread's Looper. startLocation starts the client and registers a listener that stops it
 * after the first fix. deliverResult packs the values into a Message, and handleMessage unpacks
 * them and calls the callback.
 */
package com.lornedex.yanglao.publics.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lornedex.yanglao.publics.util.Logger;

public class LocationHelper implements Handler.Callback {
    private static final String TAG = Logger.tag(LocationHelper.class);
    private static final int MSG_LOCATION_RESULT = 1;

    private LocationClient locationClient;
    private LocationCallback listener;
    private Handler handler;


    /**
     * success is false when the fix has no city, and cityId, which holds the city name, is then
     * null.
     */
    public interface LocationCallback {
        void onLocation(boolean success, String cityId, String address, double latitude, double longitude);
    }


    /**
     * Each call registers a new listener that removes itself on its first fix, so one call yields
     * one callback; the client is stopped before the result is posted.
     */
    public void startLocation() {
        locationClient.start();
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                locationClient.unRegisterLocationListener(this);
                boolean success = true;
                String cityId = bdLocation.getCity();
                if (TextUtils.isEmpty(cityId)) {
                    cityId = null;
                    success = false;
                }
                locationClient.stop();
                // The address is the city followed directly by the district, with no separator.
                // Latitude and longitude are passed even when success is false.
                deliverResult(success, cityId, bdLocation.getCity() + bdLocation.getDistrict(),
                        bdLocation.getLatitude(), bdLocation.getLongitude());
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
    }

    public LocationHelper(Context context, LocationCallback listener) {
        this.locationClient = new LocationClient(context.getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        // Coordinates come in the bd09ll system, and address details are requested so that the fix
        // can carry a city and district.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setLocationNotify(false);  //设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setNeedDeviceDirect(false);
        locationClient.setLocOption(option);

        this.listener = listener;
        // Looper.myLooper() binds delivery to the constructing thread, which must already have a
        // Looper.
        this.handler = new Handler(Looper.myLooper(), this);
    }

    public void deliverResult(boolean success, String cityId, String address, double latitude, double longitude) {
        Message message = handler.obtainMessage(MSG_LOCATION_RESULT);
        // The five values are boxed in this fixed order, and handleMessage reads them back by the
        // same indices, so both must change together.
        message.obj = new Object[]{success, cityId, address, latitude, longitude};
        message.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any Throwable, including a bad cast or one thrown by the callback, is logged and
        // swallowed. Returning false lets the Handler's own handleMessage run as well.
        try {
            switch (msg.what) {
                case MSG_LOCATION_RESULT: {
                    Object o = msg.obj;
                    Object[] a = (Object[]) o;
                    if (a != null && a.length >= 5) {
                        if (listener != null) {
                            listener.onLocation((boolean) a[0], (String) a[1], (String) a[2], (Double) a[3], (Double) a[4]);
                        }
                    } else {
                        Logger.debug(TAG, "MSG_LOCATION_RESULT didn't got enough params");
                    }
                }
                break;
                default:
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "User-space exception detected!", ex);
        }
        return false;
    }

}
