/*
 * Shows the waiting drawable, tinted with the theme's primary main color, and spins it without
 * end. An infinite transition moves one float from 0 to 360 degrees every 1500 ms with linear
 * easing, and the image applies that value as a Z rotation.
 */
package com.evvirio.common.customview

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource

import com.evvirio.common.R
import com.evvirio.common.ui.LiveBosTheme

@Composable
fun WaitingImage(modifier: Modifier = Modifier) {
    //旋转动画效果
    var transition = rememberInfiniteTransition()
    // Linear easing with a restart on each cycle keeps the speed constant: at 750 ms the angle is
    // 180, and 360 equals 0, so the jump back cannot be seen.
    val angle by transition.animateFloat(
        initialValue = 0f, targetValue = 360f, animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1500,
                delayMillis = 0,
                easing = LinearEasing
            )
        )
    )
    Image(
        painter = painterResource(id = R.drawable.waiting),
        contentDescription = "",
        modifier = modifier.graphicsLayer(rotationZ = angle),
        colorFilter = ColorFilter.tint(LiveBosTheme.theme.primary.main)
    )
}
