package com.gy.jidian.http.bean

/**
 * A stay at one place: times in milliseconds; an endTime of 0 means the wearer is still there.
 */
data class Stay(
    var name: String,
    var location: String,
    var startTime: Long,
    var endTime: Long?
)
