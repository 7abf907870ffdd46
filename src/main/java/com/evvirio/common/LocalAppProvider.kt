/*
 * Defines a composition local for ProviderData with no default value, and LocalAppProvider.current
 * as a composable shortcut for reading it.
 */
package com.evvirio.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val NavHostControllerProvider: ProvidableCompositionLocal<ProviderData> =
  compositionLocalOf {
    // Reading the local with no provider above it in the tree throws here.
    throw IllegalStateException("ProviderData.class must be setted")
  }
object LocalAppProvider {
  val current: ProviderData
    @Composable
    get() {
      return NavHostControllerProvider.current
    }
}
