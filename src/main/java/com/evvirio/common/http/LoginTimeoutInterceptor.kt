/*
 * Sends each request on unchanged, then checks JSON response bodies for a resetSystemEvent of
 * "sessionTimeout". When it finds one, it calls onSessionTimeout. The response itself is always
 * returned as-is.
 */
package com.evvirio.common.http

import com.evvirio.common.asLBJson
import com.evvirio.common.asString
import okhttp3.Interceptor
import okhttp3.Response

class LoginTimeoutInterceptor(
    val onSessionTimeout: () -> Unit = {},
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Skip binary responses
        if (response.header("content-type", "")
                .equals("application/octet-stream", ignoreCase = true)
        ) {
            return response
        }
        // peekBody copies at most 100,000 bytes without consuming the body, so later readers still
        // get the full stream.
        val data = response.peekBody(100 * 1000L).string()

        // Unexpected response
        if (!data.startsWith("{")) {
            return response
        }
        // Check timeout
        val json = data.asLBJson()
        if (json.get("resetSystemEvent").asString()
                .equals("sessionTimeout", ignoreCase = true)
        ) {
            // The callback runs synchronously on the network thread before the response goes back
            // to the caller.
            onSessionTimeout()
        }

        return response
    }
}
