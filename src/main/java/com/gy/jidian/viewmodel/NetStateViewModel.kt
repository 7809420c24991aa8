/*
 * Process-wide holder of connectivity state: a producer calls sendConnectState, and observers of
 * isConnected get each posted state on the main thread.
 */
package com.gy.jidian.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

object NetStateViewModel : ViewModel() {
    private val _isConnected = MutableLiveData<Boolean>()

    fun isConnected(): LiveData<Boolean> {
        return _isConnected
    }

    fun sendConnectState(state: Boolean){
        // Several posts before the main thread runs can merge, so observers may see only the
        // latest state.
        _isConnected.postValue(state)
    }

}
