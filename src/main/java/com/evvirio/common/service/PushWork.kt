/*
 * Wraps Xiaomi push registration behind one shared instance; registerPush passes its arguments
 * straight to MiPushClient.
 */
package com.evvirio.common.service

import android.content.Context

import com.xiaomi.mipush.sdk.MiPushClient

class PushWork {
    fun registerPush(context: Context, id: String, key: String) {
        MiPushClient.registerPush(context, id, key)
    }

    companion object {
        val shared = PushWork()
    }
}
