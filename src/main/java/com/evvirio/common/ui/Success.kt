/*
 * Wraps one main Compose color whose default is fully opaque, with alpha 0xff.
 */
package com.evvirio.common.ui

import androidx.compose.ui.graphics.Color

data class Success(
    val main: Color = Color(0xff62c880),
)
