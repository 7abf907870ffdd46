/*
 * Binds each navigation route to its screen composable. The screens' callbacks are wired to the
 * navigation controller taken from LocalAppProvider.
 */
package com.selmelin.capacitor

import androidx.compose.runtime.Composable
import com.evvirio.common.ConfigDescView
import com.evvirio.common.LBSplashView
import com.evvirio.common.LocalAppProvider
import com.evvirio.common.ScanCameraView
import com.evvirio.common.UserLogin
import com.evvirio.common.navigateFirstPage

/**
 * The screens behind the LBNavRoute routes. Moving on to a new first page (login, main) clears
 * the back stack; the scanner is pushed on top so its result goes back to the screen below.
 */
@Composable
fun LBSplash() {
    LBSplashView()
}

@Composable
fun ConfigDesc() {
    // Read during composition; the lambdas capture it and run later, when the screen calls them.
    val navigation = LocalAppProvider.current.navigation
    ConfigDescView(
        gotoScannerCamera = { navigation.navigate(LBNavRoute.ScanCamera) },
        gotoLogin = { navigation.navigateFirstPage(LBNavRoute.UserLogin) }
    )
}

@Composable
fun ScanCamera() {
    ScanCameraView()
}

@Composable
fun LoginView(
    onHalfExpand: () -> Unit,
    onFullExpand: () -> Unit,
    callBack: (Any?, Any?, Any?) -> Unit
) {
    // Both this screen and ConfigDesc reach the scanner the same way, so the scan result returns
    // to whichever of them pushed it.
    val navigation = LocalAppProvider.current.navigation
    UserLogin(
        gotoMainPage = { navigation.navigateFirstPage(LBNavRoute.Main) },
        gotoScanCamera = { navigation.navigate(LBNavRoute.ScanCamera) }
    )
}
