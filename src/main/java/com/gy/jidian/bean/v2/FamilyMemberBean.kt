/*
 * Plain data record for one family member; admin status is an Int.
 */
package com.gy.jidian.bean.v2

data class FamilyMemberBean(
        var id:String,
        var name: String,
        var phone: String,
        var avatar: String,
        var isAdmin:Int)
