/*
 * Puts the whole navigation graph inside the app theme, so every screen reads the LiveBosTheme
 * values.
 */
package com.selmelin.capacitor

import androidx.compose.runtime.Composable
import com.evvirio.common.ui.LiveBosThemeView

/**
 * MainActivity's content: the app theme around the navigation host.
 */
@Composable
fun MainContent() {
    LiveBosThemeView {
        LiveBosNavHost()
    }
}
