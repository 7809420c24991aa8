package com.gy.jidian.http.bean

/**
 * A guard address as the add screen fills it in: protectRadius in metres, isProtect "1" or "0".
 */
data class Address(
    var id: String,
    var userId: String,
    var wearerId: String,
    var name: String,
    var address: String,
    var city: String,
    var latitude: String,
    var longitude: String,
    var protectRadius: String,
    var isProtect: String
)
