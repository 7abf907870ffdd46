/*
 * Draws an LBScaffold with empty content, ignoring both lambda parameters.
 */
package com.evvirio.common

import androidx.compose.runtime.Composable

import com.evvirio.common.customview.LBScaffold

@Composable
fun LBSplashView() {
  LBScaffold { _, _ ->

  }
}
