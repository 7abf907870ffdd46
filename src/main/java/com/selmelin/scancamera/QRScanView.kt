/*
 * Shows a camera barcode-scanning view in Compose that wraps QRScanAndroidView and gates it on the
 * camera permission. On first composition a denied permission opens an explanation dialog, and its
 * confirm button launches the system request. If the user denies that request and no rationale may
 * be shown, a second dialog sends them to the app's settings page. The view made in the
 * AndroidView factory is kept in qrView, so the effects can start the camera after permission is
 * granted, parse a photo Uri placed in state, and release the view when the composable leaves.
 * Decoded barcodes go to the latest onResult or onError callback.
 */
package com.selmelin.scancamera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState

// 相机扫码视图：处理相机权限请求，识别结果通过 onResult / onError 回调
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun QRScanView(
    state: QRScanViewState = rememberQRScanViewState(),
    onResult: (text: String)->Unit = {},
    onError: (errMsg: String)->Unit = {},
) {
    // alertInfo drives the explanation dialog and askGotoSetting drives the settings dialog; each
    // dialog clears its own flag on any button or dismiss.
    var alertInfo by remember { mutableStateOf(false) }
    var askGotoSetting by remember { mutableStateOf(false) }

    // The hosting context must be an Activity, because the rationale check and startActivity below
    // are called on it.
    val activity = LocalContext.current as Activity

    // The factory callback is created once, so reading through these updated states makes it call
    // the newest lambdas passed in by later recompositions.
    val currentOnResult by rememberUpdatedState(onResult)
    val currentOnError by rememberUpdatedState(onError)

    // The callback gets true when the user grants; a refusal where the rationale may no longer be
    // shown is treated as permanent.
    val cameraPermission = rememberPermissionState(permission = Manifest.permission.CAMERA){
        // 拒绝且不再提示时，引导用户去设置界面授权
        if (!it && !activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
            askGotoSetting = true
        }
    }

    // qrView stays null until the AndroidView factory runs, and the effects use safe calls so they
    // do nothing before then.
    var qrView by remember { mutableStateOf<QRScanAndroidView?>(null) }

    // Keyed on Unit, so the denied check runs once per entry into composition.
    LaunchedEffect(Unit) {
        if (cameraPermission.status is PermissionStatus.Denied){
            alertInfo = true
        }
    }

    // Keyed on the status, so this re-runs on each permission change, such as after the dialog
    // request is granted.
    LaunchedEffect(cameraPermission.status) {
        if (cameraPermission.status is PermissionStatus.Granted){
            qrView?.startCamera()
        }
    }

    // Clearing photoUri after parsing lets the same Uri be set again and parsed again; the run
    // triggered by the null value does nothing.
    LaunchedEffect(state.photoUri){
        state.photoUri?.let {
            qrView?.parsePhoto(it)
            state.photoUri = null
        }
    }

    // The view is released when this composable leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            qrView?.release()
        }
    }

    val inspectionMode = LocalInspectionMode.current
    if (alertInfo) {
        AlertDialog(
            onDismissRequest = {
                alertInfo = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        alertInfo = false
                        cameraPermission.launchPermissionRequest()
                    }
                ) {
                    Text("去授权", color = MaterialTheme.colorScheme.primary)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        alertInfo = false
                    }
                ) {
                    Text("取消", color = MaterialTheme.colorScheme.secondary)
                }
            },
            title = {Text("需要获得拍照权限")},
            text = {Text("为了调用手机拍照，APP需要获得此权限，请允许以下请求")},
        )
    }
    if (askGotoSetting) {
        AlertDialog(
            onDismissRequest = {
                askGotoSetting = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        askGotoSetting = false
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", activity.packageName, null)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    }
                ) {
                    Text("去设置", color = MaterialTheme.colorScheme.primary)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        askGotoSetting = false
                    }
                ) {
                    Text("取消", color = MaterialTheme.colorScheme.secondary)
                }
            },
            title = {Text("需要获得拍照权限")},
            text = {Text("相机权限没有授权，而且不在请求选项中，请进入设置界面进行授权")},
        )
    }
    // A non-empty barcode list reports the first barcode's displayValue, or an empty string when
    // that value is null; an empty list reports an error message.
    AndroidView(
        factory = {
            QRScanAndroidView(it){ _, barcodes ->
                if (barcodes.size > 0){
                    currentOnResult(barcodes[0].displayValue ?: "")
                } else {
                    currentOnError("无数据解析")
                }
            }.also {
                qrView = it
            }
        },
        update = {
            if (inspectionMode) {
                // 预览模式
                return@AndroidView
            }
        }
    )
}

/**
 * remember keeps a single state object across recompositions, so a photoUri written by the caller
 * is seen by the effect above.
 */
@Composable
fun rememberQRScanViewState(): QRScanViewState {
    return remember {
        QRScanViewState()
    }
}
