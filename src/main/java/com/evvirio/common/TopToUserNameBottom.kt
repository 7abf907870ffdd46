/*
 * Constraint block that places an element below a referenced user-name element, centered across
 * the parent's width.
 */
package com.evvirio.common

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Implementing (ConstrainScope) -> Unit lets an instance be passed wherever a ConstrainScope
 * lambda is expected.
 */
class TopToUserNameBottom(val userName: ConstrainedLayoutReference): (ConstrainScope) -> Unit {
    override fun invoke(user: ConstrainScope) {
        // Leaves a 20 dp gap below the user-name element's bottom edge.
        user.top.linkTo(anchor = userName.bottom, margin = 20.dp)
        user.centerHorizontallyTo(user.parent)
    }
}
