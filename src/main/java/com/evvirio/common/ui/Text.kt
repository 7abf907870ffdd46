/*
 * Holds named Compose text colors with overridable defaults.
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

/**
 * copy() can replace single colors, keeping the others.
 */
data class Text(
    val primary: Color = Color(0xFF222222),
    val secondary: Color = Color(0xFF666666),
    val thirdary: Color = Color(0xFF999999),
    val disabled: Color = Color(0xFF999999),
    val link: Color = Color(0xFF0073AA),
    val navigationTitle: Color = Color.White,
)
