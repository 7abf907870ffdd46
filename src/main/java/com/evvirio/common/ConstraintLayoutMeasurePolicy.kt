package com.evvirio.common

import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class ConstraintLayoutMeasurePolicy(
    private val contentTracker: androidx.compose.runtime.MutableState<Boolean>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: androidx.compose.runtime.MutableState<Boolean>
) : androidx.compose.ui.layout.MeasurePolicy {
    override fun androidx.compose.ui.layout.MeasureScope.measure(
        measurables: List<androidx.compose.ui.layout.Measurable>,
        constraints: androidx.compose.ui.unit.Constraints
    ): androidx.compose.ui.layout.MeasureResult {
        // Filled by performMeasure and read back by performLayout, so both calls must share this
        // map; a fresh one each pass keeps stale placeables out.
        val placeables = mutableMapOf<androidx.compose.ui.layout.Measurable, androidx.compose.ui.layout.Placeable>()
        // Read tracked state to assure measure will be rerun
        contentTracker.value
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeables,
            optimizationLevel
        )
        // Read the remeasure request state so toggling it reruns measurement.
        remeasureRequesterState.value
        // The layout takes exactly the size the measurer computed for these constraints.
        return layout(size.width, size.height) {
            measurer.performLayout(this, measurables, placeables)
        }
    }
}
