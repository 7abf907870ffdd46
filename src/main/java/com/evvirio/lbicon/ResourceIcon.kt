/*
 * Draws a vector drawable looked up by name. Hyphens become underscores before the key is resolved
 * through Icons, so "arrow-left" is looked up as "arrow_left". Nothing is drawn when the name is
 * null or has no entry. Size and tint default to LocalIconSize and LocalIconColor.
 */
package com.evvirio.lbicon

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp

@Composable
fun ResourceIcon(name: String?, tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
    name ?: return
    val key = name.replace("-", "_")
    val id = Icons[key] ?: return
    val imageVector = ImageVector.vectorResource(id)
    Icon(imageVector, "", modifier = Modifier.size(size), tint = tint)
}
