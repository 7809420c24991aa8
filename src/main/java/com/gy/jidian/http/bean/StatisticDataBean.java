/*
 * Holds one user's aggregate activity figures: total steps, calories and distance, plus a duration
 * split into a day field and a minute field. All figures are boxed Integer values (userId is a
 * String) with plain getters and setters, so any of them can be null when absent.
 */
package com.gy.jidian.http.bean;

public class StatisticDataBean {
    private String userId;

    private Integer totalStep;

    private Integer totalCalorie;

    private Integer totalDistance;

    /**
     * Duration is kept in two separate fields; nothing here combines them or converts between
     * them.
     */
    private Integer durationDay;

    private Integer durationMinute;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(Integer totalStep) {
        this.totalStep = totalStep;
    }

    public Integer getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(Integer totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public Integer getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Integer getDurationDay() {
        return durationDay;
    }

    public void setDurationDay(Integer durationDay) {
        this.durationDay = durationDay;
    }

    public Integer getDurationMinute() {
        return durationMinute;
    }

    public void setDurationMinute(Integer durationMinute) {
        this.durationMinute = durationMinute;
    }
}
