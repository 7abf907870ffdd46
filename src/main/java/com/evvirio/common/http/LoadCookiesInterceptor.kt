/*
 * Reads the stored cookie string from the app's DataStore and adds it as a Cookie header to every
 * outgoing request. URLs containing "Picture?" also get an X-Client-Name header.
 */
package com.evvirio.common.http

import com.evvirio.common.LiveBosApplication
import com.evvirio.common.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class LoadCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val builder = request.newBuilder()
        val cookie = loadCookie()
        builder.addHeader("Cookie", cookie)

        if (request.url.toString().contains("Picture?")) {
            builder.addHeader("X-Client-Name", "Android")
        }

        return chain.proceed(builder.build())
    }

    private fun loadCookie(): String {
        // runBlocking holds the OkHttp thread until DataStore emits its current value. first()
        // takes only that one snapshot. When no cookie is stored, an empty Cookie header is still
        // sent.
        return runBlocking {
            val dataStore = LiveBosApplication.app.dataStore
            dataStore.data.map {
                it.cookie ?: ""
            }.first()
        }
    }
}
