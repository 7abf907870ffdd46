/*
 * A single informational theme color, main, which copy() can override.
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

data class Info(
  val main: Color = Color(0xFF54A9DF)
)
