/*
 * Builds a CustomTextFieldColor from composition locals and theme values, so callers override only
 * the colors they need.
 */
package com.evvirio.common.customview

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.evvirio.common.ui.LiveBosTheme
import com.evvirio.lbicon.LocalIconColor

object CustomTextFieldDefault {
    /**
     * Must run inside a composable, because the text, placeholder and icon defaults read
     * LocalContentColor, the theme and LocalIconColor at the call site. Only the background
     * default is a fixed color.
     */
    @Composable
    fun customTextFieldColors(
        backgroundColor: Color = Color(0xFFF0F2F5),
        textColor: Color = LocalContentColor.current,
        placeholderColor: Color = LiveBosTheme.theme.text.thirdary,
        iconColor: Color = LocalIconColor.current
    ): CustomTextFieldColor {
        return CustomTextFieldColor(
            backgroundColor = backgroundColor,
            textColor = textColor,
            placeholderColor = placeholderColor,
            iconColor = iconColor
        )
    }
}
