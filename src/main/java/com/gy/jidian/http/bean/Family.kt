/*
 * One family contact; its notify flag is stored as a String.
 */
package com.gy.jidian.http.bean

data class Family(
    var id: String,
    var name: String,
    var phoneNumber: String,
    var relationship: String,
    var isNotify: String,//是否允许系统信息
    var remark: String
)
