package com.gy.jidian.network

import android.content.Context
import android.net.ConnectivityManager

object DoNetworkManager {
    /**
     * Tells listener the current network at once: 1 Wi-Fi, 2 another connected network, 0 none.
     */
    fun addNetworkListener(context: Context, listener: NetworkListener) {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        listener.onNetChanged(
            when {
                info == null || !info.isConnected -> 0
                info.type == ConnectivityManager.TYPE_WIFI -> 1
                else -> 2
            }
        )
    }
}
