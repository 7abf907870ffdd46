/*
 * Wraps one WebContent. Under mutableStateOf's structural equality, setting content to an equal
 * Url (same url and headers) is not a change, and nothing reruns.
 */
package com.selmelin.capacitor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The content CapacitorWeb shows; a snapshot state, so a new content reruns the view's update.
 */
class WebViewState(webContent: WebContent) {
    var content: WebContent by mutableStateOf(webContent)
}
