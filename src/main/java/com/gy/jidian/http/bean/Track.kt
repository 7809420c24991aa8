package com.gy.jidian.http.bean

/**
 * One day's track: times in milliseconds; frist (also read as isFrist) marks the first of a month.
 */
data class Track(
    var day: Double,
    var month: Double,
    var distance: Double,
    var startTime: Long,
    var endTime: Long
) {
    @JvmField
    var frist = false
    var isFrist
        get() = frist
        set(value) {
            frist = value
        }
}
