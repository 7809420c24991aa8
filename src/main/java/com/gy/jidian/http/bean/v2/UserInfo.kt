package com.gy.jidian.http.bean.v2

/**
 * All fields are mutable and feed hashCode, so don't change instances stored as hash keys.
 */
data class UserInfo(
    var id: String,
    // 用户名
    var name: String,
    var phone: String,
    // 性别
    var sex: String,
    // 生日
    var birthday: String,
    // 区域标记
    var areaInfo: String,
    // 头像
    var avatar: String,
    // 身份证号
    var idCard: String,
    // 地址
    var address: String,
    // 微信号
    var wechat: String,
    // 职业
    var job: String
)
