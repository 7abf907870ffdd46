/*
 * Keeps each part of a theme in its own Compose snapshot state and exposes it through a read-write
 * property of the same name, so code that reads a property during composition is recomposed when
 * that property is reassigned. The constructor only seeds the initial values, and every later
 * change goes through the setters. Nested groups such as Primary or Text are replaced as whole
 * objects and are never edited in place here.
 */
package com.evvirio.common.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * A class that serves as a state holder for your theme.
 */
class LiveBosThemeData(
    primary: Primary = Primary(),
    background: Background = Background(),
    text: Text = Text(),
    divider: Color = Color(0xFFE9E9E9),
    border: Color = Color(0xFFE0E0E0),
    info: Info = Info(),
    warning: Warning = Warning(),
    success: Success = Success(),
    error: Error = Error(),
    typography: LBTypography = LBTypography(),
    action: Action = Action(),
    statusBarColor: Color = Color.Transparent,
    navigationBarColor: Color = Color.Transparent,
    appearanceLightStatusBars: Boolean = true,
    componentHeight: ComponentHeight = ComponentHeight()
) {
    /**
     * Each value has its own state object instead of one shared state for the whole theme, so
     * assigning primary affects only readers of primary, and composables that read just text or
     * divider are left untouched.
     */
    private val primaryState = mutableStateOf(primary)
    private val backgroundState = mutableStateOf(background)
    private val textState = mutableStateOf(text)
    private val dividerState = mutableStateOf(divider)
    private val borderState = mutableStateOf(border)
    private val infoState = mutableStateOf(info)
    private val warningState = mutableStateOf(warning)
    private val successState = mutableStateOf(success)
    private val errorState = mutableStateOf(error)
    private val typographyState = mutableStateOf(typography)
    private val actionState = mutableStateOf(action)
    private val statusBarColorState = mutableStateOf(statusBarColor)
    private val navigationBarColorState = mutableStateOf(navigationBarColor)
    private val appearanceLightStatusBarsState = mutableStateOf(appearanceLightStatusBars)
    private val componentHeightState = mutableStateOf(componentHeight)

    /**
     * Every property below follows this pattern: the getter reads the backing state's value, which
     * records the read for recomposition, and the setter writes it. mutableStateOf uses structural
     * equality by default, so assigning a value equal to the current one, for example the same
     * Color again, notifies no reader.
     */
    var primary: Primary
        get() = primaryState.value
        set(value) { primaryState.value = value }

    var background: Background
        get() = backgroundState.value
        set(value) { backgroundState.value = value }

    var text: Text
        get() = textState.value
        set(value) { textState.value = value }

    var divider: Color
        get() = dividerState.value
        set(value) { dividerState.value = value }

    var border: Color
        get() = borderState.value
        set(value) { borderState.value = value }

    var info: Info
        get() = infoState.value
        set(value) { infoState.value = value }

    var warning: Warning
        get() = warningState.value
        set(value) { warningState.value = value }

    var success: Success
        get() = successState.value
        set(value) { successState.value = value }

    var error: Error
        get() = errorState.value
        set(value) { errorState.value = value }

    var typography: LBTypography
        get() = typographyState.value
        set(value) { typographyState.value = value }

    var action: Action
        get() = actionState.value
        set(value) { actionState.value = value }

    /**
     * The status bar and navigation bar colors default to Color.Transparent, and this class only
     * stores them and applies them to no window itself.
     */
    var statusBarColor: Color
        get() = statusBarColorState.value
        set(value) { statusBarColorState.value = value }

    var navigationBarColor: Color
        get() = navigationBarColorState.value
        set(value) { navigationBarColorState.value = value }

    /**
     * Defaults to true and is stored independently, so nothing here keeps it consistent with
     * statusBarColor.
     */
    var appearanceLightStatusBars: Boolean
        get() = appearanceLightStatusBarsState.value
        set(value) { appearanceLightStatusBarsState.value = value }

    var componentHeight: ComponentHeight
        get() = componentHeightState.value
        set(value) { componentHeightState.value = value }
}
