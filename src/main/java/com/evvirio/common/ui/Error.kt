/*
 * Two error colors for the theme, main and light, each overridable through copy().
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

data class Error(
  val main: Color = Color(0xFFEF7E7A),
  val light: Color = Color(0xFFF5222D),
)
