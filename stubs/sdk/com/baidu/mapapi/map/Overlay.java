// Stand-in for the Baidu map SDK's overlay (not served here).
package com.baidu.mapapi.map;

public class Overlay {
}
