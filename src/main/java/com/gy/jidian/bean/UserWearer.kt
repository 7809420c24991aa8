/*
 * Four mutable properties; equality, hashCode, toString and copy come from the data class.
 */
package com.gy.jidian.bean

data class UserWearer(
    var id: String,
    var name: String,
    var phone: String,
    var adminId: Int
)
