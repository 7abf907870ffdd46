/*
 * Shows an image loaded from a URL with Coil's AsyncImage, on a white background. While it loads,
 * a small spinner is overlaid; if the load fails, an error text in the theme's error colour
 * appears instead. Coil's load callbacks set two remembered flags, and those flags decide which
 * overlay is drawn.
 */
package com.evvirio.common.customview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.evvirio.common.ui.LocalLiveBosThemeContextProvider

@Composable
fun ValImage(
    url: String,
    modifier: Modifier = Modifier,
) {
    // Each new load clears isError in onLoading, so a retried load hides the old error text.
    var isLoading by remember { mutableStateOf(false) }
    var isError by remember { mutableStateOf(false) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {

        // FillBounds stretches the image to the box on both axes, ignoring its aspect ratio.
        AsyncImage(
            model = url,
            contentDescription = "",
            modifier = Modifier.fillMaxSize().background(Color.White),
            onLoading = {
                isLoading = true
                isError = false
            },
            onSuccess = {
                isLoading = false
            },
            onError = {
                isError = true
                isLoading = false
            },
            contentScale = ContentScale.FillBounds
        )

        // 根据状态显示不同内容
        when {
            // Loading is checked first, so the spinner wins if both flags were set; after a
            // successful load neither overlay shows.
            isLoading -> CircularProgressIndicator(modifier = Modifier.size(20.dp))
            isError -> Text(text = "请点击重试", color = LocalLiveBosThemeContextProvider.current.theme.error.light)
        }
    }
}
