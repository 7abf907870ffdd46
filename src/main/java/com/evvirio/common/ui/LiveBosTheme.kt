package com.evvirio.common.ui

import androidx.compose.runtime.Composable

object LiveBosTheme {
    /**
     * Composable getter, so it can only be read during composition.
     */
    val theme: LiveBosThemeData
        @Composable
        get() = LocalLiveBosThemeContextProvider.current.theme
}
