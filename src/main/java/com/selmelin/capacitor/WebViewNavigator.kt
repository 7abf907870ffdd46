/*
 * Passes reload requests from any caller to a running view through a shared flow. Back and forward
 * availability are exposed as Compose state, so reads of them recompose when they change.
 */
package com.selmelin.capacitor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The page history flags, kept by CapacitorWeb, and the reload requests handed to the view that
 * handleNavigationEvents is running for.
 */
class WebViewNavigator(private val coroutineScope: CoroutineScope) {
    var canGoBack: Boolean by mutableStateOf(false)
    var canGoForward: Boolean by mutableStateOf(false)

    /**
     * Created with no replay and no buffer. An emit while no handleNavigationEvents collector is
     * running is dropped rather than kept for later.
     */
    private val reloadEvents = MutableSharedFlow<Unit>()

    // Suspends for as long as the caller's coroutine runs.
    suspend fun handleNavigationEvents(webView: CapacitorWrapView) {
        reloadEvents.collect { webView.reload() }
    }

    fun reload() {
        // emit is a suspend call, so it is launched in the navigator's scope. If that scope is
        // cancelled, the request is lost.
        coroutineScope.launch { reloadEvents.emit(Unit) }
    }
}
