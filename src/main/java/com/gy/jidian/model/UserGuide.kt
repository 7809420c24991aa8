/*
 * Serializable data class holding a user's id, gender code, username, birthday, height and weight.
 */
package com.gy.jidian.model

import java.io.Serializable

data class UserGuide(
    var id: String,
    var gender: Int,
    var username: String,
    var birthday: String,
    var height: Double,
    var weight: Double


) :Serializable
