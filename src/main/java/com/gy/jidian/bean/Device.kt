package com.gy.jidian.bean

/**
 * A wearer's device: currBattery is a percentage ("80"), null when unknown; isOnline is 1 online,
 * 0 offline.
 */
data class Device(
    var name: String,
    var currBattery: String?,
    var isOnline: Int
)
