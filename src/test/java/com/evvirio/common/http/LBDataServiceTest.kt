/*
 * Runs LBDataService.Http against a local JDK HttpServer whose one handler picks its reply by
 * request path, so each test can check how posts store and send cookies and how each kind of reply
 * becomes data or an error. Before each test, start binds a free port, points the client at it and
 * seeds the stored cookie with old=1; stop shuts the server after. Most replies echo back the
 * Cookie and X-Client-Name headers the handler received, which lets a test read what the client
 * actually sent.
 */
package com.evvirio.common.http

import com.evvirio.common.LiveBosApplication
import com.evvirio.common.dataStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LBDataServiceTest {
    private lateinit var server: HttpServer
    private val http = LBDataService.Http

    @Before
    fun start() {
        // Port 0 lets the system choose a free port; the tests read the real one back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.toString()
            // Header values are lists, so they print as [a, b], or as null when the header is
            // absent; two X-Client-Name values therefore show up as [mobile-browser, Android].
            val sent = "${ex.requestHeaders["Cookie"]}|${ex.requestHeaders["X-Client-Name"]}"
            val body = when {
                path.startsWith("/login") -> {
                    // Two Set-Cookie headers on one reply check that both are merged into the
                    // stored cookie, each without its Path attribute.
                    ex.responseHeaders.add("Set-Cookie", "JSESSIONID=s1; Path=/")
                    ex.responseHeaders.add("Set-Cookie", "lang=zh; Path=/")
                    "{}"
                }
                path.startsWith("/Picture?") -> {
                    ex.responseHeaders.add("Set-Cookie", "JSESSIONID=pic; Path=/")
                    """{"sent":"$sent"}"""
                }
                path == "/refused" -> """{"success":false,"message":"no"}"""
                path == "/exception" -> """{"type":"Exception","success":true}"""
                path == "/severity" -> """{"message":{"@severity":"error","_error":"bad"}}"""
                path == "/array" -> "[1,2]"
                // An empty body with status 200 is the case the client reports as a parse failure.
                path == "/empty" -> ""
                else -> """{"sent":"$sent"}"""
            }.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        http.setHttpUrl("http://127.0.0.1:${server.address.port}", "")
        // Seeding old=1 shows that cookies from a reply are added after what was stored rather
        // than replacing it.
        runBlocking { LiveBosApplication.app.dataStore.updateData { it.toBuilder().setCookie("old=1").build() } }
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun setCookieIsMergedAndSentOnLaterPosts() = runBlocking {
        http.post("/login")
        // Traced: the stored old=1 is followed by JSESSIONID=s1 and lang=zh, joined with ';' and
        // without their Path attributes.
        assertEquals("old=1;JSESSIONID=s1;lang=zh", LiveBosApplication.app.dataStore.data.first().cookie)
        assertEquals("[old=1;JSESSIONID=s1;lang=zh]|[mobile-browser]", http.post("/echo").data!!.result["sent"])
        // Picture? requests carry the client name and leave the stored cookie alone.
        assertEquals("[old=1;JSESSIONID=s1;lang=zh]|[mobile-browser, Android]", http.post("/Picture?p1").data!!.result["sent"])
        assertEquals("old=1;JSESSIONID=s1;lang=zh", LiveBosApplication.app.dataStore.data.first().cookie)
    }

    @Test
    fun postReportsEachKindOfFailure() = runBlocking {
        assertEquals("no", http.post("/refused").error!!.message)
        assertEquals("请求结果出现异常", http.post("/exception").error!!.message)
        assertEquals("bad", http.post("/severity").error!!.message)
        assertEquals("网络数据解析失败", http.post("/empty").error!!.message)
        val array = http.post("/array")
        assertNull(array.error)
        // A top-level array is not an error; the client puts it under the "data" key of result.
        assertEquals(listOf(1, 2), array.data!!.result["data"])
        val port = server.address.port
        // Stopping the server first makes the next connection fail, and the message names only the
        // host, not the port.
        server.stop(0)
        assertEquals("127.0.0.1连接失败", http.post("http://127.0.0.1:$port/echo").error!!.message)
    }
}
