package com.gy.jidian.bean

/**
 * A guard address of a wearer: a circle of guardRangen metres around (guardLat, guardLng), on when
 * isEnable is 1.
 */
class UserWearerGuard {
    var id: Int = 0
    var guardName: String = ""
    var address: String = ""
    var guardLat: Double = 0.0
    var guardLng: Double = 0.0
    var guardRangen: Int = 0
    var isEnable: Int = 0

    fun setIsEnable(isEnable: Int) {
        this.isEnable = isEnable
    }
}
