/*
 * Callback for item clicks, given an id and the row position.
 */
package com.gy.jidian.ui.adapter

interface RecycleItemListener {
    fun itemOnClick(id:Int,position: Int)
}
