/*
 * Default background colors for surfaces, inputs and headers; level1 and tableHeader share one
 * value, overridable through copy().
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

data class Background(
  val default: Color = Color.White,
  val paper: Color = Color(0xFFFFFFFF),
  val level1: Color = Color(0xFFFAFAFA),
  val input: Color = Color(0xFFF0F2F5),
  val tableHeader: Color = Color(0xFFFAFAFA),
  val poolHeader: Color = Color(0xFFDDEBFA)
)
