/*
 * Holds one message record, with every field, including coordinates and creation time, kept as a
 * String.
 */
package com.gy.jidian.http.bean

data class Message (
    var id: String,
    var wearerId: String,
    var title: String,
    var type: String,
    var content: String,
    var longitude: String,
    var latitude: String,
    var avatar: String,
    var alarmType: String, // 告警类型
    var isReal: String,
    var address: String,
    var createTime: String
)
