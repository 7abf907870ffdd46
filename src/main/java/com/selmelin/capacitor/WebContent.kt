/*
 * Either a URL loaded with extra request headers, or the Data case, which carries nothing.
 */
package com.selmelin.capacitor

/**
 * What a WebViewState shows. Sealed, so a when over the kinds needs no else branch.
 */
sealed class WebContent {
    data class Url(val url: String, val header: Map<String, String>) : WebContent()

    object Data : WebContent()
}
