/*
 * Bundles main, contrast-text and accent Compose colors, each defaulting to a fully opaque ARGB
 * value.
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

data class Primary(
    val main: Color = Color(0xff54a9df), // '#54A9DF',
    val contrastText: Color = Color(0xffffffff), // '#FFFFFF',
    val accent: Color = Color(0xff007aff) // '#007AFF',
)
