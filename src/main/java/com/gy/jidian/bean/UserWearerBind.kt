/*
 * An empty class; nothing here holds or handles any data.
 */
package com.gy.jidian.bean

class UserWearerBind
