/*
 * Reads Set-Cookie headers from each response that is not a "Picture?" URL. It merges their
 * name/value pairs into the cookie string stored in DataStore, which is the string
 * LoadCookiesInterceptor later sends. Newer values replace older ones that have the same name.
 */
package com.evvirio.common.http

import com.evvirio.common.LiveBosApplication
import com.evvirio.common.dataStore
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class SaveCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // Picture responses never change the stored cookies.
        if (request.url.toString().contains("Picture?")) {
            return response
        }

        val cookies = response.headers("set-cookie")
        if (cookies.isEmpty()) return response
        // "set-cookie" may be multiple
        val cookie = encodeCookie(request.url, cookies)

        // Save latest cookies

        saveCookie(request.url.host, cookie)

        return response
    }


    private fun saveCookie(host: String, cookie: Map<String, String>) {
        runBlocking {
            val dataStore = LiveBosApplication.app.dataStore
            // Reading, merging and writing all happen inside one updateData transform, so
            // concurrent updates cannot interleave with this one.
            dataStore.updateData { currentSettings ->
                val cookieList = (currentSettings.cookie ?: "").split(
                    CookieListSeparator
                )
                val mergeMap = mutableMapOf<String, String>()

                // Load local
                cookieList.forEach {
                    // limit = 2 keeps any '=' inside a value, so "t=x=y" gives key t and value
                    // "x=y". Entries without '=' are dropped.
                    val values = it.split("=", limit = 2)
                    if (values.size >= 2) {
                        mergeMap[values[0]] = values[1]
                    }
                }
                // Then Merge with new
                mergeMap.putAll(cookie)

                // Combine strings
                val mergeCookie = mergeMap.map { entry ->
                    "${entry.key}=${entry.value}"
                }.joinToString(CookieListSeparator)

                currentSettings.toBuilder()
                    .setCookie(mergeCookie)
                    .build()
            }
        }
    }

    private fun encodeCookie(url: HttpUrl, cookies: List<String>): Map<String, String> {
        val cookieMap = mutableMapOf<String, String>()
        cookies.forEach {
            // Entries that Cookie.parse rejects are skipped. Only name and value are kept, and
            // attributes such as path or expiry are discarded. If a name repeats, the later header
            // wins.
            val cookie = Cookie.parse(url, it)
            if (cookie != null) {
                cookieMap[cookie.name] = cookie.value
            }
        }
        return cookieMap
    }
}
