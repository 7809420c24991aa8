/*
 * Callback that receives an integer network state each time one is reported.
 */
package com.gy.jidian.network

interface NetworkListener {
    //实现该方法
    fun onNetChanged(state: Int)
}
