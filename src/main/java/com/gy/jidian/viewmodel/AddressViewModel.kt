/*
 * Process-wide signal for address changes: callers invoke addressUpdate, and observers of the
 * read-only isupdate receive true.
 */
package com.gy.jidian.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

object AddressViewModel : ViewModel() {

    private val _isupdate = MutableLiveData<Boolean>()
    val isupdate: LiveData<Boolean>
        get() = _isupdate


    fun addressUpdate(){
        // postValue may be called off the main thread; observers get the value on the main thread.
        _isupdate.postValue(true)
    }


}
