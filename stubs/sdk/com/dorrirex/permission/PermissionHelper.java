// Stand-in for the dorrirex permission library (not served here), done with Android's own calls:
// a check answers whether the permission is held and, from an activity, asks for it when not.
package com.dorrirex.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static boolean check(Context context, String... permissions) {
        boolean held = true;
        for (String permission : permissions) {
            held &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!held && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, 0);
        }
        return held;
    }

    public static boolean checkStoragePermission(Context context) {
        return check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkLocationPermission(Activity activity) {
        return check(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
