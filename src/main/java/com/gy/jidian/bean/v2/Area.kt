/*
 * Holds the province list at the root of the three-level area tree.
 */
package com.gy.jidian.bean.v2

data class Area(var list: List<Province>)
