/*
 * Declares an empty class; no properties or methods live in it.
 */
package com.gy.jidian.http.bean

class realtimeData
