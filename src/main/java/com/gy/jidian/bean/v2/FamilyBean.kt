/*
 * Plain data record for one family entry; every field, including coordinates and update time, is
 * kept as a string.
 */
package com.gy.jidian.bean.v2

data class FamilyBean(
    var id: String,
    var wearerId: String,
    var familyName: String,
    var name: String,
    var alarmType: String,
    var title: String,
    var address: String,
    var estLongitude: String,
    var estLatitude: String,
    var alarmStr: String,
    var updateDataTime: String,
    var avatar: String
)
