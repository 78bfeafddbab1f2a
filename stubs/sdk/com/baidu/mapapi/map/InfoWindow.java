// Stand-in for the Baidu map SDK's info window (not served here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final BitmapDescriptor view;
    final LatLng position;

    /**
     * yOffset and listener are ignored here, unlike in Baidu's SDK.
     */
    public InfoWindow(BitmapDescriptor view, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.view = view;
        this.position = position;
    }
}
