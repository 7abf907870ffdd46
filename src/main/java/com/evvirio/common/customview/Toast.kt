package com.evvirio.common.customview

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the toasts now on screen. Indices come from tid, and every toast added through showToast
 * has a different index.
 */
class Toast {
    companion object {
        const val LongTime = 3000L
        const val ShortTime = 2500L
    }

    private val messageList = mutableStateListOf<ToastData>()

    private val mutex = Mutex()

    private var tid = 0

    suspend fun showToast(message: String, type: ToastType = ToastType.INFO, duration: Long = ShortTime): Boolean {
        val localTid = tid
        // The increment and the add run under the lock, so concurrent callers get distinct,
        // increasing indices. The first toast gets 1.
        mutex.withLock(localTid) {
            tid += 1
            return messageList.add(ToastData(tid, message, type, duration))
        }
    }

    fun removeToast(data: ToastData) {
        messageList.remove(data)
    }

    fun count(): Int {
        return messageList.size
    }

    /**
     * Returns the live state list, not a copy, so readers recompose on add and remove.
     */
    fun data(): SnapshotStateList<ToastData> = messageList
}
