/*
 * Models the loading phases: initializing, loading with a progress value, and finished.
 */
package com.selmelin.capacitor

sealed class LoadingState {
    data class Loading(
        val progress: Float
    ) : LoadingState()

    object Initializing : LoadingState()
    object Finished : LoadingState()
}
