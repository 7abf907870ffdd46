/*
 * Shows a QR scanner screen under a themed top bar. The back button pops the screen. The album
 * button opens an image picker, and the chosen Uri is set on the scanner's state. A decoded code
 * is handed back to the previous destination as a ScanResult under the "result" key, and scan
 * errors surface as error toasts through the global view model. Navigation and the view model both
 * come from LocalAppProvider, so the screen must run in a composition that provides it.
 */
package com.evvirio.common

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.constraintlayout.compose.ConstraintLayout
import com.evvirio.common.customview.LBScaffold
import com.evvirio.common.customview.ToastType
import com.evvirio.common.ui.LiveBosTheme
import com.selmelin.scancamera.QRScanView
import com.selmelin.scancamera.rememberQRScanViewState
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanCameraView() {
    // Read during composition; the callbacks below capture this provider and use it later, on
    // click or on scan.
    val navProvider = LocalAppProvider.current
    val coroutineScope = rememberCoroutineScope()
    // The same remembered state reaches both the picker's result callback and QRScanView, so a
    // picked photo lands on the state the scanner was given.
    val scanState = rememberQRScanViewState()
    // Keyed remember keeps the same lambda across recompositions, so the buttons get a stable
    // onClick.
    val onBack: () -> Unit = remember(navProvider) {{
        navProvider.navigation.popBackStack()
    }}
    // The launcher is registered during composition, so it exists before any click can launch it.
    // Remembering the result callback per scanState keeps it writing to the current state.
    val getContent = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = remember(scanState) {{
            // GetContent yields a null Uri when the picker is dismissed, and that null is passed
            // on as is.
            scanState.photoUri = it
        }}
    )
    // Keyed on the launcher, so the click handler is rebuilt if a new launcher is returned.
    val openAlbum = remember(getContent) {{
        // The MIME filter limits the picker to images.
        getContent.launch("image/*")
    }}
    // LBScaffold hands over a modifier that already carries the bar's inner padding, so the
    // ConstraintLayout starts below the top bar instead of under it.
    LBScaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(
                        onClick = onBack
                    ) { Text(text = "返回") }
                },
                actions = {
                    TextButton(
                        onClick = openAlbum,
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = LiveBosTheme.theme.text.navigationTitle
                        )
                    ) { Text(text = "相册") }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = LiveBosTheme.theme.primary.main,
                    navigationIconContentColor = LiveBosTheme.theme.text.navigationTitle,
                    titleContentColor = LiveBosTheme.theme.text.navigationTitle
                )
            )
        }
    ) { _, modifier ->
        ConstraintLayout(
            modifier = modifier
        ) {
            // A successful scan stores ScanResult under the "result" key before popping, so the
            // previous destination can read it on return; popping first would leave the value with
            // no screen to receive it.
            QRScanView(
                state = scanState,
                onResult = {
                    navProvider.navigation.setBackResult("result", ScanResult(it))
                    navProvider.navigation.popBackStack()
                },
                onError = {
                    coroutineScope.launch {
                        // onError is not a coroutine, so the toast is launched in the
                        // composition's scope, which is cancelled once this screen leaves
                        // composition.
                        navProvider.globalViewModel.showToast(it, ToastType.ERROR)
                    }
                }
            )
        }
    }
}
