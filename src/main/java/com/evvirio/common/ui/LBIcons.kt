/*
 * Wraps Material icons as composables that all draw through BaseIcon, so every icon in the app
 * shares one rendering path. Most entries take a tint and a size. Both default to the
 * LocalIconColor and LocalIconSize composition locals, and the size is applied as a Modifier.size.
 * Only LockIcon and PowerSettingsNew differ: each uses a theme-derived tint and takes no size
 * parameter.
 */
package com.evvirio.common.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBackIos
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.evvirio.lbicon.BaseIcon
import com.evvirio.lbicon.LocalIconColor
import com.evvirio.lbicon.LocalIconSize

/**
 * Stateless holder, so call sites read as LBIcons.Search() and nothing has to be created first.
 */
object LBIcons {

    @Composable
    fun BackIcon(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Default.ArrowBackIos, tint, Modifier.size(size))
    }

    @Composable
    fun ForwardIcon(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Default.ArrowForwardIos, tint, Modifier.size(size))
    }

    @Composable
    fun LockIcon(tint: Color = MaterialTheme.colorScheme.primary) {
        BaseIcon(Icons.Filled.Lock, tint)
    }

    @Composable
    fun CleanIcon(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.Cancel, tint, Modifier.size(size))
    }

    @Composable
    fun PowerSettingsNew(tint: Color = LocalContentColor.current) {
        BaseIcon(Icons.Filled.PowerSettingsNew, tint)
    }

    @Composable
    fun MoreVertical(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.MoreVert, tint, Modifier.size(size))
    }

    @Composable
    fun MoreHoriz(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.MoreHoriz, tint, Modifier.size(size))
    }

    @Composable
    fun Search(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.Search, tint, Modifier.size(size))
    }

    @Composable
    fun List(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.List, tint, Modifier.size(size))
    }

    @Composable
    fun Add(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.Add, tint, Modifier.size(size))
    }

    @Composable
    fun Help(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.HelpOutline, tint, Modifier.size(size))
    }

    @Composable
    fun ArrowUp(tint: Color = LocalIconColor.current, size: Dp = LocalIconSize.current) {
        BaseIcon(Icons.Filled.KeyboardArrowUp, tint, Modifier.size(size))
    }
}
