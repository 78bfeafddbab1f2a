// Stand-in for the Baidu location SDK's fix (not served here): the city, district and position.
package com.baidu.location;

public class BDLocation {
    private final String city;
    private final String district;
    private final double latitude;
    private final double longitude;

    BDLocation(String city, String district, double latitude, double longitude) {
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
