/*
 * Draws a clickable, centered button that shows a start icon, a text label and an end icon, either
 * stacked in a Column or set side by side in a Row, depending on the IconTextLayout passed in.
 * Both layouts apply the same content padding and place the three slots in the same order,
 * centered on both axes. When autoSize is on, clicks show no indication, and each placement stores
 * the button's smaller side, in dp, in a remembered state.
 */
package com.evvirio.common.customview

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min

/**
 * The default startIcon is a Menu icon with a null content description. Passing an empty lambda
 * removes it, just as the default endIcon draws nothing.
 */
@Composable
fun IconTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(10.dp),
    textStyle: TextStyle = LocalTextStyle.current,
    verticalSpacing: Dp = 10.dp, // spacing of icon and text only
    horizontalSpacing: Dp = 10.dp, // spacing of icon and text only
    layout: IconTextLayout = IconTextLayout.Horizontal,
    startIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = null
        )
    },
    endIcon: @Composable () -> Unit = {},
    autoSize: Boolean = false, // tracks the smaller side of the placed button
) {
    val density = LocalDensity.current
    // the indication is only read while autoSize is off
    val indication = if (autoSize) null else LocalIndication.current
    // This value survives recomposition and stays at 0.dp until the first placement made while
    // autoSize is on.
    var minSize by remember { mutableStateOf(0.dp) }
    // The Box centers its content, so if the caller's modifier makes it larger than the padded Row
    // or Column, the content stays in the middle.
    Box(
        modifier = modifier
            .background(Color.Transparent)
            .clickable(interactionSource = null, indication = indication, onClick = onClick)
            .onPlaced { coordinates ->
                val minVal = min(coordinates.size.width, coordinates.size.height)
                // The state is written only when the new dp value differs, so placements at an
                // unchanged size write nothing. For example, a 120×48 px placement at density 2
                // gives min 48 px, which becomes 24.dp.
                if (autoSize && with(density) { minVal.toDp() } != minSize)
                    minSize = with(density) { minVal.toDp() }
            },
        contentAlignment = Alignment.Center
    ) {
        // Only one spacing parameter applies in each layout. Horizontal ignores verticalSpacing,
        // and Vertical ignores horizontalSpacing.
        when (layout) {
            IconTextLayout.Vertical -> {
                Column(
                    modifier = Modifier.padding(contentPadding),
                    verticalArrangement = Arrangement.spacedBy(verticalSpacing, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    startIcon()
                    Text(text = text, style = textStyle)
                    endIcon()
                }
            }
            IconTextLayout.Horizontal -> {
                Row(
                    modifier = Modifier.padding(contentPadding),
                    horizontalArrangement = Arrangement.spacedBy(horizontalSpacing, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    startIcon()
                    Text(text = text, style = textStyle)
                    endIcon()
                }
            }
        }
    }
}
