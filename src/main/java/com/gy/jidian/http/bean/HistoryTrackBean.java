/*
 * Pairs summary totals (a StatisticDataBean) with a list of per-month track groups
 * (TrackListBean), each of which holds daily Track entries. The only constructor takes both parts,
 * so there is no no-argument constructor; the setters can replace either part later.
 */
package com.gy.jidian.http.bean;

import java.util.List;

public class HistoryTrackBean {
    private StatisticDataBean statisticData;
    private List<TrackListBean> monthlyTrack;

    public StatisticDataBean getStatisticData() {
        return statisticData;
    }

    public void setStatisticData(StatisticDataBean statisticData) {
        this.statisticData = statisticData;
    }

    public List<TrackListBean> getMonthlyTrack() {
        return monthlyTrack;
    }

    public void setMonthlyTrack(List<TrackListBean> monthlyTrack) {
        this.monthlyTrack = monthlyTrack;
    }

    public HistoryTrackBean(StatisticDataBean statisticData, List<TrackListBean> monthlyTrack) {
        this.statisticData = statisticData;
        this.monthlyTrack = monthlyTrack;
    }
}
