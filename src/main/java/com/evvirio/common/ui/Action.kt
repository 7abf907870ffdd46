/*
 * Default action-state colors for the theme; active and disabled share one default, and copy()
 * overrides any single color.
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

data class Action(
  val active: Color = Color(0xFF999999),
  val extension: Color = Color(0xFFC1C1C1),
  val selected: Color = Color(0xFFEAF3FE),
  val focus: Color = Color(0xFFF8F8F8),
  val disabled: Color = Color(0xFF999999),
  val disabledBackground: Color = Color(0xFFF5F5F5),
  val readOnly: Color = Color(0xFF666666)
)
