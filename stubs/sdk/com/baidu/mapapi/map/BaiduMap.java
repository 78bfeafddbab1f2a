// Stand-in for the Baidu map (a renderer, not served here): it draws nothing and keeps what the app
// sets: the markers, the centre and zoom, the shown info window.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public final List<Overlay> overlays = new ArrayList<>();
    public LatLng center;
    public float zoom;
    public InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;

    public void setMapType(int type) {
    }

    /**
     * Never called here; the Baidu map calls it on a marker tap.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        zoom = update.zoom;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }
}
