/*
 * Wraps the theme data as the value the theme composition local carries.
 */
package com.evvirio.common.ui

data class LiveBosThemeContext(
    val theme: LiveBosThemeData
)
