/*
 * Declares an empty class with nothing to set, read or call.
 */
package com.gy.jidian.http.bean

class TrackPoint
