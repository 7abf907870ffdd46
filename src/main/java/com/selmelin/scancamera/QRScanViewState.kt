/*
 * Holds the chosen photo URI as Compose state, so readers recompose when it changes.
 */
package com.selmelin.scancamera

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 解析二维码的状态[QRScanViewState]
 */
class QRScanViewState {
    var photoUri by mutableStateOf<Uri?>(null)
}
