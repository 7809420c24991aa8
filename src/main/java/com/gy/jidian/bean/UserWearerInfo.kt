package com.gy.jidian.bean

/**
 * A wearer with the device bound to it (null when none) and its guard addresses.
 */
data class UserWearerInfo(
    var userWearer: UserWearer,
    var device: Device?,
    var guardList: List<UserWearerGuard>
)
