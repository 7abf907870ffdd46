/*
 * Constraint block that places an element below a referenced image, centered across the parent's
 * width.
 */
package com.evvirio.common

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class TopToImageBottom(val image: ConstrainedLayoutReference): (ConstrainScope) -> Unit {
    override fun invoke(userName: ConstrainScope) {
        // Leaves a 10 dp gap between the image's bottom edge and this element's top edge.
        userName.top.linkTo(anchor = image.bottom, margin = 10.dp)
        userName.centerHorizontallyTo(userName.parent)
    }
}
