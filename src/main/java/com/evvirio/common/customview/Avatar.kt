/*
 * Shows an avatar image, circular by default, loaded by Coil inside a shadowed, clipped white box.
 * While the image loads, or after a failure, the default drawable is drawn at half scale and
 * tinted with the theme's primary color. A successful load sets the scale to 1 and removes the
 * tint. Scale and color filter live in remembered state, so both callbacks update them and
 * recompose the image.
 */
package com.evvirio.common.customview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.evvirio.common.R
import com.evvirio.common.ui.LiveBosTheme

@Composable
fun Avatar(
    model: Any?,
    modifier: Modifier = Modifier,
    size: Dp = 100.dp,
    cornerRadius: Dp = size / 2
) {
    // Used as both placeholder and error image, so a null or failing model still shows this
    // drawable.
    val default = painterResource(id = R.drawable.default_header)
    // Starts at 0.5 so the placeholder appears shrunk inside the frame, and onSuccess raises it to
    // 1.
    val imageScale = remember {
        mutableFloatStateOf(0.5f)
    }
    val theme = LiveBosTheme.theme
    val colorFilter: MutableState<ColorFilter?> =
        remember { mutableStateOf(ColorFilter.tint(theme.primary.main)) }
    // Keyed on theme, so a theme change yields a callback that resets the image to the new primary
    // tint.
    val onError = remember(theme) {
        { it: AsyncImagePainter.State.Error ->
            imageScale.floatValue = 0.5f
            colorFilter.value = ColorFilter.tint(theme.primary.main)
        }
    }
    // With the default cornerRadius of size / 2, for example 100.dp giving 50.dp corners, the
    // shape is a full circle.
    val shape = RoundedCornerShape(cornerRadius)
    // The shadow is applied before clip so it stays outside the clipped area, and the white
    // background shows behind transparent or scaled-down images.
    Box(
        modifier = modifier
            .size(size)
            .dropShadow(
                shape = shape,
                shadow = Shadow(
                    radius = 3.dp,
                    color = theme.primary.main,
                    spread = 2.dp,
                    alpha = 0.3f
                )
            )
            .clip(shape)
            .background(Color.White)
    ) {
        // Crop fills the square frame, and the colorFilter read here is null after success and a
        // tint otherwise.
        AsyncImage(
            model = model,
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .scale(imageScale.floatValue),
            placeholder = default,
            error = default,
            onSuccess = {
                imageScale.floatValue = 1f
                colorFilter.value = null
            },
            onError = onError,
            contentScale = ContentScale.Crop,
            colorFilter = colorFilter.value
        )
    }
}
