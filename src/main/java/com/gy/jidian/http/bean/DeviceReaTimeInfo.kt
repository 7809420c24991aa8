/*
 * Holds one device record; every field, including battery, run time and the online and delete
 * flags, is a mutable String.
 */
package com.gy.jidian.http.bean

data class DeviceReaTimeInfo(
    var id: String,
    var userId: String,
    var mac: String,
    var name: String,
    var model: String,
    var version: String,
    var pic: String,
    var remark: String,
    var battery: String,
    var signalIntensity: String,
    var memory: String,
    var runTime: String,
    var isOnline: String,
    var isDelete: String
)
