/*
 * Names the side, left or right, on which an icon sits.
 */
package com.gy.jidian.view

enum class IconPosition {
    LEFT, RIGHT
}
