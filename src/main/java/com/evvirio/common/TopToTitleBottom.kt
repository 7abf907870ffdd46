/*
 * Constraint block that places an element below a referenced title, centered across the parent's
 * width.
 */
package com.evvirio.common

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class TopToTitleBottom(val title: ConstrainedLayoutReference): (ConstrainScope) -> Unit {
    override fun invoke(input: ConstrainScope) {
        // Leaves a 20 dp gap below the title's bottom edge.
        input.top.linkTo(anchor = title.bottom, margin = 20.dp)
        input.centerHorizontallyTo(input.parent)
    }
}
