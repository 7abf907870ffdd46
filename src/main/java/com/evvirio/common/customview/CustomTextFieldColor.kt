/*
 * Holds the four colors a custom text field uses, with fixed light-gray and black defaults.
 */
package com.evvirio.common.customview

import androidx.compose.ui.graphics.Color

data class CustomTextFieldColor(
    val backgroundColor: Color = Color(0xFFF0F2F5),
    val textColor: Color = Color.Black,
    val placeholderColor: Color = Color(0xFFB6B7B9),
    val iconColor: Color = Color(0xFFB6B7B9)
)
