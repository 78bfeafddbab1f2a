// Stand-in for AMap's converter (not served here): Baidu's BD-09 to AMap's GCJ-02 by the published
// approximation; other sources are taken as GCJ-02 already.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {
    public enum CoordType {
        BAIDU, GPS
    }

    private CoordType from;
    private DPoint source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(DPoint point) {
        source = point;
        return this;
    }

    public DPoint convert() throws Exception {
        if (source == null) {
            throw new IllegalStateException("no coordinate");
        }
        // GPS input comes back unchanged here; AMap converts it from WGS-84 to GCJ-02.
        if (from != CoordType.BAIDU) {
            return source;
        }
        double x = source.getLongitude() - 0.0065, y = source.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new DPoint(z * Math.sin(theta), z * Math.cos(theta));
    }
}
