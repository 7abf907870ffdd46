package com.evvirio.common.http

/**
 * Fixed headers. The User-Agent presents the client as a mobile Safari browser.
 */
val defaultHeader = mapOf(
    "X-Client-Name" to "mobile-browser",
    "X-Client-Version" to "1.0.0",
    "X-PT" to "json",
    "X-Request-Type" to "app",
    "User-Agent" to "Mozilla/5.0 (Android;) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1"
)
val CookieListSeparator = ";"
