/*
 * Constraint block that rests an element's bottom edge on a horizontal anchor and centers it
 * across the parent's width.
 */
package com.evvirio.common

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class BottomToCenterLine(val centerLine: ConstraintLayoutBaseScope.HorizontalAnchor): (ConstrainScope) -> Unit {
    override fun invoke(img: ConstrainScope) {
        // No margin, so the bottom edge sits exactly on the anchor.
        img.bottom.linkTo(centerLine)
        img.centerHorizontallyTo(img.parent)
    }
}
