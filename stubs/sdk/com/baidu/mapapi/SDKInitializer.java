// Stand-in for the Baidu map SDK's initializer (not served here): nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
