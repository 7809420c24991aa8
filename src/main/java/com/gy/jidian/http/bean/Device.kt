package com.gy.jidian.http.bean

/**
 * A device as its manager screen shows it: workModel "0" normal, isWifi "0" not configured.
 */
data class Device(
    var id: String,
    var mac: String,
    var workModel: String,
    var isWifi: String
)
