/*
 * Holds one estimated position as longitude and latitude strings plus a creation-time string, all
 * unparsed text. The fields are public, so they can be read and written directly as well as
 * through the accessors.
 */
package com.gy.jidian.http.bean;

public class realtimeTrackPoint {
    public String getEstLongitude() {
        return estLongitude;
    }

    public void setEstLongitude(String estLongitude) {
        this.estLongitude = estLongitude;
    }


    public String getEstLatitude() {
        return estLatitude;
    }

    public void setEstLatitude(String estLatitude) {
        this.estLatitude = estLatitude;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String estLongitude;

    public String estLatitude;

    public String createTime;
}
