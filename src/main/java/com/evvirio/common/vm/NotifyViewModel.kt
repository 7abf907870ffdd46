/*
 * Keeps the latest remote notification map in a MutableLiveData that starts as emptyLBJSON().
 * Updates use postValue, so they can come from any thread. Observers are added and removed per
 * LifecycleOwner, and each new observer receives the current value.
 */
package com.evvirio.common.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.evvirio.common.emptyLBJSON

/**
 * 消息通知
 *
 */
class NotifyViewModel : ViewModel() {
    private var remoteNotification = MutableLiveData(emptyLBJSON())
    fun updateRemoteNotification(data: HashMap<String, Any?>) {
        remoteNotification.postValue(data)
    }

    fun observe(owner: LifecycleOwner, observer: Observer<HashMap<String, Any?>>) {
        remoteNotification.observe(owner, observer)
    }

    fun removeObservers(owner: LifecycleOwner) {
        remoteNotification.removeObservers(owner)
    }
}
