/*
 * A composable that listens for DownloadManager's download-complete broadcast while it is in the
 * composition and passes each received Intent to onSystemEvent. The receiver is registered once
 * when the effect starts and unregistered on dispose, so leaving the composition stops delivery.
 */
package com.evvirio.common

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun DownloadAPKReceiver(onSystemEvent: (Intent?) -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The receiver is created only once, so it reads the lambda through this state to always call
    // the newest one passed after recomposition.
    val systemAction = rememberUpdatedState(onSystemEvent)
    DisposableEffect(Unit) {
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                systemAction.value(intent)
            }
        }
        ContextCompat.registerReceiver(context,receiver,intentFilter, ContextCompat.RECEIVER_EXPORTED)


        onDispose {
            context.unregisterReceiver(receiver)
        }
    }
}
