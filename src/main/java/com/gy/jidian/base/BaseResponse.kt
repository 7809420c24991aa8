/*
 * Response envelope with a message, code, success flag and optional payload.
 */
package com.gy.jidian.base

data class BaseResponse<T : Any>(
    var msg: String,
    var code: Int,
    var success: Boolean,
    var data: T?=null
)
