/*
 * Keeps at most one open row: a mostly sideways drag past touch slop asks the creator for that
 * row's right menu and slides the row by translationX within [-menuWidth, 0], snapping open or
 * shut on release; dispatchDraw paints the icons into the uncovered strip.
 */
package com.gy.jidian.view.xrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView whose rows slide left to show the right menu the SwipeMenuCreator gives them; a
 * tap on a menu icon calls the OnItemMenuClickListener, a tap elsewhere closes the menu.
 */
class SwipeRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var creator: SwipeMenuCreator? = null
    private var menuClick: OnItemMenuClickListener? = null
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var row: View? = null
    private var menu = SwipeMenu()
    private var menuWidth = 0f
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var sliding = false

    fun setSwipeMenuCreator(creator: SwipeMenuCreator) {
        this.creator = creator
    }

    fun setOnItemMenuClickListener(listener: OnItemMenuClickListener) {
        menuClick = listener
    }

    fun closeMenu() {
        row?.translationX = 0f
        row = null
        invalidate()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (creator == null) return super.onInterceptTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                sliding = false
                // With a menu open the whole next gesture comes here, so rows never get the tap
                // that closes or presses it.
                if (row != null) return true
            }
            // With slop 8, a move of dx 20, dy 5 starts a slide; dx 20, dy 30 does not.
            MotionEvent.ACTION_MOVE -> if (abs(e.x - downX) > slop && abs(e.x - downX) > abs(e.y - downY)) {
                val child = findChildViewUnder(downX, downY)
                if (child != null && openMenu(child)) return true
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    private fun openMenu(child: View): Boolean {
        val position = getChildAdapterPosition(child)
        if (position == NO_POSITION) return false
        menu = SwipeMenu()
        // Only the right menu is kept; the left one is built and dropped.
        creator!!.onCreateMenu(SwipeMenu(), menu, position)
        menuWidth = menu.items.sumOf { it.width }.toFloat()
        // A creator adding nothing, or only zero widths, leaves the row fixed.
        if (menuWidth == 0f) return false
        row = child
        startX = child.translationX
        sliding = true
        return true
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // rows that take no touch leave the whole gesture here, past onInterceptTouchEvent
        if (row == null && creator != null && e.actionMasked == MotionEvent.ACTION_MOVE && abs(e.x - downX) > slop && abs(e.x - downX) > abs(e.y - downY))
            findChildViewUnder(downX, downY)?.let { openMenu(it) }
        val open = row ?: return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (sliding) {
                // With menuWidth 240 and a drag from x 500 to 100, translationX clamps at -240;
                // rightward drags stop at 0.
                open.translationX = (startX + e.x - downX).coerceIn(-menuWidth, 0f)
                invalidate()
            }
            MotionEvent.ACTION_UP -> if (sliding) {
                // Snaps open past half: -130 of 240 opens to -240, while -100 closes.
                if (open.translationX < -menuWidth / 2) open.translationX = -menuWidth else closeMenu()
                invalidate()
            } else if (e.y >= open.top && e.y < open.bottom && e.x >= open.right - menuWidth && e.x < open.right) {
                menuClick?.onItemClick(this, getChildAdapterPosition(open))
            } else {
                closeMenu()
            }
            MotionEvent.ACTION_CANCEL -> closeMenu()
        }
        return true
    }

    override fun onScrollStateChanged(state: Int) {
        // Any scroll start closes the menu, so icons never trail a moved row.
        if (state != SCROLL_STATE_IDLE) closeMenu()
    }

    override fun dispatchDraw(canvas: Canvas) {
        row?.let { open ->
            canvas.save()
            // translationX is negative, so the clip covers just the strip the row has uncovered.
            canvas.clipRect(open.right + open.translationX, open.top.toFloat(), open.right.toFloat(), open.bottom.toFloat())
            var left = open.right - menuWidth
            for (item in menu.items) {
                // Vertically centred: a row from 100 to 220 with an icon 60 high gives top 130.
                val top = (open.top + open.bottom - item.height) / 2
                item.drawable?.setBounds(left.toInt(), top, (left + item.width).toInt(), top + item.height)
                item.drawable?.draw(canvas)
                left += item.width
            }
            canvas.restore()
        }
        // Drawn first, so the rows painted by super cover the menu wherever they still sit.
        super.dispatchDraw(canvas)
    }
}
