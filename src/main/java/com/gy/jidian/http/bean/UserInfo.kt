/*
 * An empty open class that others may extend; it declares no members.
 */
package com.gy.jidian.http.bean

open class UserInfo
