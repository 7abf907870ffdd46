/*
 * Draws a vertical divider exactly one physical pixel wide, using the given colour and height,
 * which defaults to 20 dp.
 */
package com.evvirio.common.customview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DividerDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun VDivider(
    modifier: Modifier = Modifier,
    color: Color = DividerDefaults.color,
    height: Dp = 20.dp
) {
    val density = LocalDensity.current
    // The width is 1/density dp, which is always one pixel: at density 2.75, 0.364 dp × 2.75 = 1
    // px.
    Box(
        modifier = modifier
            .width((1f / density.density).dp)
            .height(height)
            .background(color)
    )
}
