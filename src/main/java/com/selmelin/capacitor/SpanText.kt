package com.selmelin.capacitor

import androidx.compose.ui.graphics.Color

/**
 * One piece of a text: a keyword with a colour and a url is drawn as a link, plain text has
 * neither.
 */
data class SpanText(
    val text: String,
    val fontColor: Color = Color.Unspecified,
    val url: String? = null,
    val tag: Any? = null
)
