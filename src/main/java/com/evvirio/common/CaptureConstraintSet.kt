package com.evvirio.common

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class CaptureConstraintSet(
    private val scope: ConstraintLayoutScope,
    val start: MutableState<RawConstraintSet?>,
    val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        // Cloned so the snapshot is a separate object from the scope's container.
        val constraintSet = RawConstraintSet(scope.containerObject.clone())
        // Once both states are set, later captures go to the channel; otherwise both are seeded
        if (start.value != null && end.value != null) {
            // trySend never suspends; a set the channel cannot take right now is dropped.
            channel.trySend(constraintSet)
        } else {
            start.value = constraintSet
            // Both states hold the same snapshot instance, so they start out equal.
            end.value = start.value
        }
    }
}
