// Stand-in for AMap's location SDK (com.amap.api:location): a position with the address of the nearest place in the stand-in search's place list ("" when unknown); error code 0 for a fix, 1 when there is none.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String province = "";
    private String city = "";
    private String address = "";
    int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String province, String city, String address) {
        this.province = province;
        this.city = city;
        this.address = address;
    }
}
