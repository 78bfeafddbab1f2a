// Stand-in for the Baidu map SDK's overlay options (not served here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
