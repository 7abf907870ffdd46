package com.evvirio.common

import androidx.constraintlayout.compose.Measurer2

class ConstraintLayoutSemanticsLambda(
  private val measurer: Measurer2
) : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
  override fun invoke(semantics: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
    // Exposes this measurer as the design info provider in the node's semantics.
    androidx.constraintlayout.compose.setDesignInfoProvider(
      semantics,
      measurer
    )
  }
}
