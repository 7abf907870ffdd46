/*
 * Callbacks that CapacitorWrapView fires around each file download.
 */
package com.selmelin.capacitor

import android.net.Uri

interface DownloadEvent {
    fun onDownloadStart()

    fun onDownloadEnd(result: HashMap<String, Any?>, uri: Uri)

    fun onCancel()
}
