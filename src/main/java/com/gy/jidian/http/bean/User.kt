/*
 * Holds one user record as five mutable String fields, password included.
 */
package com.gy.jidian.http.bean

data class User(
    var id: String,
    var name: String,
    var password: String,
    var phone: String,
    var avatar: String
)
