/*
 * Defines composition locals for a default icon size of 20.dp and a default grey tint. It also
 * provides a thin Icon wrapper that passes an empty content description. Its tint defaults to the
 * current LocalContentColor, not LocalIconColor, so only ResourceIcon picks up the grey default.
 */
package com.evvirio.lbicon

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

val LocalIconSize = compositionLocalOf { 20.dp }

val LocalIconColor = compositionLocalOf { Color(0xFF999999) }

@Composable
fun BaseIcon(imageVector: ImageVector, tint: Color = LocalContentColor.current, modifier: Modifier = Modifier) {
    Icon(imageVector, "", modifier = modifier, tint = tint)
}
