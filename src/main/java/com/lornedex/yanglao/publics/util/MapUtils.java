/*
 * Converts coordinates between map coordinate systems and opens the Gaode or Baidu map app at a
 * point. openGaodeMap first turns the Baidu coordinates it receives into AMap coordinates through
 * toAmapLocation, while openBaiduMap passes its coordinates through as given. Both launchers check
 * that the target app is installed, show a toast when it is not, and log any failure and show a
 * toast instead of throwing.
 */
package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.amap.api.location.DPoint;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lornedex.yanglao.publics.R;

public final class MapUtils {
    private static final String logTag = Logger.tag(MapUtils.class);

    /**
     * 坐标转换，源坐标类型为百度坐标
     *
     * @param context       上下文信息
     * @param baiduLatitude  原纬度
     * @param baiduLongitude 原经度
     * @return 转换后的坐标
     */
    public static DPoint toAmapLocation(Context context, double baiduLatitude, double baiduLongitude) {
        // This stays null when conversion throws, and that null is what openGaodeMap checks before
        // opening anything.
        DPoint location = null;
        try {
            com.amap.api.location.CoordinateConverter converter = new com.amap.api.location.CoordinateConverter(context);
            converter.from(com.amap.api.location.CoordinateConverter.CoordType.BAIDU);
            converter.coord(new DPoint(baiduLatitude, baiduLongitude));

            location = converter.convert();
        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }

        return location;
    }

    /**
     * Converts GPS coordinates to Baidu's coordinate system. Unlike toAmapLocation, it does not
     * catch exceptions.
     */
    public static LatLng convertGpsToBaidu(LatLng sourceLatLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 打开高德地图显示目标位置
     *
     * @param context      上下文信息
     * @param latitude     纬度
     * @param longitude    经度
     * @param targetPlace  目标地址
     */
    public static void openGaodeMap(Context context, double latitude, double longitude, String targetPlace) {
        try {
            Intent intent = new Intent();
            DPoint location = toAmapLocation(context, latitude, longitude);

            if (location != null) {
                // The place name is URL-encoded. If the conversion returns null, nothing opens and
                // no message is shown.
                intent.setData(Uri.parse(String.format("androidamap://viewMap?sourceApplication=yanglao&poiname=%s&lat=%s&lon=%s&dev=0",
                        Uri.encode(targetPlace), location.getLatitude(), location.getLongitude())));
                // The installation check comes after the URI is built, so a missing app only costs
                // a toast.
                if (AppUtils.isAppInstalled(context, "com.autonavi.minimap")) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.not_install_gaode_map, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "", e);
            Toast.makeText(context, R.string.open_map_faild, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开百度地图显示目标位置
     *
     * @param context   上下文信息
     * @param latitude  纬度
     * @param longitude 经度
     * @param name      位置名称
     */
    public static void openBaiduMap(Context context, double latitude, double longitude, String name) {
        try {
            String nativeUriBaidu = null;

            // The phone package is tried first and the tablet package second. Each one gets its
            // own intent URI naming that package.
            if (AppUtils.isAppInstalled(context, "com.baidu.BaiduMap")) {
                nativeUriBaidu = "intent://map/marker?location=%s,%s&title=%s&content=%s&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                nativeUriBaidu = String.format(nativeUriBaidu, latitude, longitude, name, name);
                // Intent.parseUri reads the "#Intent;...;end" suffix to set the bdapp scheme and
                // the target package on the resulting intent.
                context.startActivity(Intent.parseUri(nativeUriBaidu, 0));
            }else if (AppUtils.isAppInstalled(context, "com.baidu.BaiduMap.pad")) {
                nativeUriBaidu = "intent://map/marker?location=%s,%s&title=%s&content=%s&src=#Intent;scheme=bdapp;package=com.baidu.BaiduMap.pad;end";
                nativeUriBaidu = String.format(nativeUriBaidu, latitude, longitude, name, name);
                context.startActivity(Intent.parseUri(nativeUriBaidu, 0));
            } else {
                 Toast.makeText(context, R.string.not_install_baidu_map, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.error(logTag, "", e);
            Toast.makeText(context, R.string.open_map_faild, Toast.LENGTH_SHORT).show();
        }
    }
}
