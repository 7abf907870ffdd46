/*
 * Supplies the app's theme to Compose content. LiveBosThemeView gets the shared GlobalViewModel,
 * collects its theme JSON and overlays the primary main color from it onto a remembered
 * LiveBosThemeData. It then paints the window bars, provides the theme, view model and icon
 * defaults as composition locals, and wraps content in a MaterialTheme built from the same data.
 * LiveBosTheme.theme reads the provided value back, so it works only inside LiveBosThemeView.
 */
package com.evvirio.common.ui

import androidx.compose.runtime.Composable
import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvirio.common.asColor
import com.evvirio.common.asString
import com.evvirio.common.emptyLBJSON
import com.evvirio.common.path
import com.evvirio.common.vm.GlobalViewModel
import com.evvirio.common.vm.LocalGlobalVMProvider
import com.evvirio.lbicon.LocalIconColor
import com.evvirio.lbicon.LocalIconSize

object LiveBosTheme {
    /**
     * The getter is Composable because it reads a composition local; it throws through the local's
     * error default when no LiveBosThemeView encloses the caller.
     */
    val theme: LiveBosThemeData
        @Composable
        get() = LocalLiveBosThemeContextProvider.current.theme
}

/**
 * The default factory throws, so a read outside a provider fails at once instead of yielding a
 * theme.
 */
val LocalLiveBosThemeContextProvider = compositionLocalOf<LiveBosThemeContext> { error("LiveBosThemeContext not be null") }


@Composable
fun LiveBosThemeView(content: @Composable () -> Unit) {

    val globalVM = viewModel<GlobalViewModel>()
    // Starts from an empty JSON until the flow emits; the emptiness check in the effect treats
    // that as no config.
    val themeConfig by globalVM.theme.collectAsState(emptyLBJSON())


    // Remembered so the same theme object survives recomposition; the effect edits its fields in
    // place.
    val bosThemeData = remember {
        mutableStateOf(LiveBosThemeData())
    }

    // Keyed on the config, so it runs again, cancelling the previous run, each time a different
    // JSON arrives.
    LaunchedEffect(key1 = themeConfig) {
        if (themeConfig.isNotEmpty()) {
            // copy keeps the other primary fields and replaces only main; the string literal given
            // to asString is its fallback argument.
            bosThemeData.value.primary = bosThemeData.value.primary.copy(main = themeConfig.path("palette.primary.main").asString("#ff54a9df").asColor())

        }
    }

    val view = LocalView.current
    // Runs after every successful composition, reapplying the bar colors and the status bar icon
    // appearance from the current data.
    SideEffect {
        // Requires the view's context to be an Activity; any other context makes this cast throw.
        val window = (view.context as Activity).window
            window.statusBarColor = bosThemeData.value.statusBarColor.toArgb()
        window.navigationBarColor = bosThemeData.value.navigationBarColor.toArgb()

        // True asks for dark status bar icons, suited to a light bar background.
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
            bosThemeData.value.appearanceLightStatusBars
    }

    // A new context wrapper is built on each composition; icons below default to 20 dp and the
    // primary accent color.
    CompositionLocalProvider(
        LocalLiveBosThemeContextProvider provides LiveBosThemeContext(
            bosThemeData.value
        ),
        LocalGlobalVMProvider provides globalVM,
        LocalIconSize provides 20.dp,
        LocalIconColor provides bosThemeData.value.primary.accent
    ) {
        // Only primary, background and bodyLarge come from the theme data; every other color and
        // text style keeps Material 3's default.
        MaterialTheme(
            colorScheme = lightColorScheme(
                primary = bosThemeData.value.primary.main,
                background = bosThemeData.value.background.default
            ),
            typography = Typography(
                bodyLarge = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontSize = bosThemeData.value.typography.fontSize,
                    lineHeight = 24.sp,
                    fontWeight = FontWeight.Normal,
                    letterSpacing = 0.5.sp
                )
            ),
            content = content
        )
    }

}
