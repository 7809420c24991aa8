/*
 * On each broadcast, registers a listener with DoNetworkManager and sends the reported network
 * type to NetStateViewModel as a connected flag. Types 1 and 2 send true at once and reset a
 * counter. Any other type sends false only when that counter reaches exactly two.
 */
package com.gy.jidian.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.gy.jidian.network.DoNetworkManager
import com.gy.jidian.network.NetworkListener
import com.gy.jidian.viewmodel.NetStateViewModel

class NetChangedReceiver: BroadcastReceiver() {
    val TAG = "DoNetworkManager"
    var lastConnect = true
    /**
     * Counts non-connected results since the last type 1 or 2; every listener this receiver
     * registers shares it.
     */
    var count = 0
    override fun onReceive(context: Context, intent: Intent) {
        //网络变化时调用
        handleNetwork(context)
    }

    private fun handleNetwork(context: Context) {
        Log.d(TAG, "handleNetwork: ")
        DoNetworkManager.addNetworkListener(context, object : NetworkListener {

            override fun onNetChanged(networkType: Int) {
                //1、2 表示有网络连接
                when (networkType) {
                    1, 2 -> { count = 0; NetStateViewModel.sendConnectState(true) }
                    else -> {
                        // The second non-connected result since the last connection sends false.
                        count++
                        if (count == 2) {
                            NetStateViewModel.sendConnectState(false)
                        }
                    }
                }
            }
        })
    }

}
