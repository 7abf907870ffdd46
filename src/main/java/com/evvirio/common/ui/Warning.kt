/*
 * Holds a single Compose warning color with an overridable default.
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

data class Warning(
    val main: Color = Color(0xFFE0AB47),
)
