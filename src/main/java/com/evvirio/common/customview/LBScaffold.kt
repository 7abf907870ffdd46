/*
 * Wraps the Material3 Scaffold so screens need not apply the inner padding themselves. The content
 * gets both the padding values and a ready full-size modifier that places it below the top bar.
 */
package com.evvirio.common.customview

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A Scaffold whose content gets the inner padding both as values and as a full-size modifier
 * that applies it.
 */
@Composable
fun LBScaffold(
    topBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues, Modifier) -> Unit
) {
    // Only topBar is forwarded; every other Scaffold slot keeps its default.
    Scaffold(topBar = topBar) { paddingValues ->
        content(paddingValues, Modifier.fillMaxSize().padding(paddingValues))
    }
}
