/*
 * Fixed component heights in dp, with one entry: the search text height.
 */
package com.evvirio.common.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class ComponentHeight(
    val searchText: Dp = 35.dp
)
