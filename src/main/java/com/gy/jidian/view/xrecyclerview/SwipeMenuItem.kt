package com.gy.jidian.view.xrecyclerview

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * One icon of a row's swipe menu: width and height in px.
 */
class SwipeMenuItem(private val context: Context) {
    var drawable: Drawable? = null
    var width = 0
    var height = 0

    fun setImage(resId: Int) {
        drawable = ContextCompat.getDrawable(context, resId)
    }
}

/** The icons of one side of a row's swipe menu, left to right. */
class SwipeMenu {
    val items = ArrayList<SwipeMenuItem>()

    fun addMenuItem(item: SwipeMenuItem) {
        items.add(item)
    }
}

/** Fills a row's menus when the row at position starts to slide. */
fun interface SwipeMenuCreator {
    fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int)
}

/** A tap on a menu icon of the row at position; menuBridge closes the menu. */
fun interface OnItemMenuClickListener {
    fun onItemClick(menuBridge: SwipeRecyclerView, position: Int)
}
