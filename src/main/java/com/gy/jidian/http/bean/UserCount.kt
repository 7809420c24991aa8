/*
 * An empty class; its instances hold no state at all.
 */
package com.gy.jidian.http.bean

class UserCount
