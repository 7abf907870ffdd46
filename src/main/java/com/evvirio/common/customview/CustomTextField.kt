/*
 * Builds a rounded, bordered text field on BasicTextField, with colours taken from a
 * CustomTextFieldColor. The value is not held here: the caller owns inputValue and must feed
 * onValueChange's text back in, or typing seems to do nothing. The decoration box places the
 * leading icon, the text area and the trailing icon in one row. Icons and placeholder are tinted
 * by providing LocalContentColor rather than by passing colours to them.
 */
package com.evvirio.common.customview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.evvirio.common.inputBorderColor
import com.evvirio.common.rounderShape

/**
 * A text field drawn from the given colours: icons on either side, the placeholder while the
 * value is empty.
 */
@Composable
fun CustomTextField(
    inputValue: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: @Composable () -> Unit = {},
    leadingIcon: @Composable () -> Unit = {},
    trailingIcon: @Composable () -> Unit = {},
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = false,
    colors: CustomTextFieldColor = CustomTextFieldDefault.customTextFieldColors(),
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    // Background and border share rounderShape, so the fill stays inside the 1 dp border. The
    // border colour is the shared inputBorderColor, not a field of colors.
    BasicTextField(
        value = inputValue,
        onValueChange = onValueChange,
        modifier = modifier
            .background(colors.backgroundColor, rounderShape)
            .border(1.dp, inputBorderColor, rounderShape),
        textStyle = LocalTextStyle.current.copy(color = colors.textColor),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(colors.textColor),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier.fillMaxHeight().padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icons that read LocalContentColor pick up iconColor here without the caller
                // passing a colour.
                CompositionLocalProvider(LocalContentColor provides colors.iconColor) {
                    leadingIcon()
                }
                // weight(1f) gives the text area all the width left after the two icons.
                Box(
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder follows the caller's value, not what the field displays.
                    // With a visualTransformation it still hides as soon as inputValue has one
                    // character.
                    if (inputValue.isEmpty()) {
                        CompositionLocalProvider(LocalContentColor provides colors.placeholderColor) {
                            placeholder()
                        }
                    }
                    // Drawn after the placeholder in the same Box, so the text and cursor sit on
                    // top of it. BasicTextField needs innerTextField called exactly once for the
                    // field to be editable.
                    innerTextField()
                }
                CompositionLocalProvider(LocalContentColor provides colors.iconColor) {
                    trailingIcon()
                }
            }
        }
    )
}
