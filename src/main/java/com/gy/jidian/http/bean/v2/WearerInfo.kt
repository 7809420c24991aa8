/*
 * Holds one wearer's profile, guardian and device link, status and estimated position as a single
 * mutable value object.
 */
package com.gy.jidian.http.bean.v2

/**
 * Every field, even age, height, weight and coordinates, is a non-null String, so callers must
 * parse numbers themselves; equals, hashCode and copy cover all sixteen fields.
 */
data class WearerInfo(
    var id: String,
    var adminId: String,       //监护人ID
    var phone: String,
    var name: String,
    var age: String,
    var sex: String,      //性别
    var height: String,
    var weight: String,
    var behaviorType: String,
    var deviceId: String,   //所属哪个设备ID
    var currStatus: String, //当前状态
    var address: String, //地址
    var avatar: String, //头像
    var estLongitude: String, //经度
    var estLatitude: String, // 纬度
    var estAltitude: String //高度
)
