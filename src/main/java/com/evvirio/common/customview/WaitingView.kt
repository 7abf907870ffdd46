/*
 * Shows a centered, focusable popup holding an 80 dp spinning waiting image, fading it in and out
 * as visible changes. A back press or a tap outside calls onDismiss with false. The view keeps no
 * state of its own, so the caller must update its state to make visible false.
 */
package com.evvirio.common.customview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

@Composable
fun WaitingView(
    visible: Boolean = false,
    onDismiss: (Boolean) -> Unit = {}
) {
    val onDismissRequest = { onDismiss(false) }
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = onDismissRequest,
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            WaitingImage(modifier = Modifier.size(80.dp))
        }
    }
}
