/*
 * Groups a month's daily Track entries under a month value stored as a Double. The only
 * constructor needs both, and the list is kept by reference, not copied.
 */
package com.gy.jidian.http.bean;

import java.util.List;

public class TrackListBean {
    private Double month;
    private List<Track> dailyTrack;

    public Double getMonth() {
        return month;
    }

    public void setMonth(Double month) {
        this.month = month;
    }

    public List<Track> getDailyTrack() {
        return dailyTrack;
    }

    public void setDailyTrack(List<Track> dailyTrack) {
        this.dailyTrack = dailyTrack;
    }

    public TrackListBean(Double month, List<Track> dailyTrack) {
        this.month = month;
        this.dailyTrack = dailyTrack;
    }
}
