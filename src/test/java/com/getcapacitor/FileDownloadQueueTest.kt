package com.getcapacitor

import com.getcapacitor.cachefile.FileDownloadQueue
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Collections
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cache download queue against a local server. */
@RunWith(RobolectricTestRunner::class)
class FileDownloadQueueTest {
    private val asked = Collections.synchronizedList(mutableListOf<String>())
    private val release = CountDownLatch(1)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            asked += ex.requestURI.path
            // A length of 0 sends the body chunked, with no length known in advance.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use {
                it.write("console.log(1)".toByteArray())
                // The large file sends its first part, then waits until the test has stopped the queue.
                if (ex.requestURI.path == "/big.bin") {
                    // Flushing pushes the first bytes to the client so they appear in the temp
                    // file while the handler waits.
                    it.flush()
                    release.await()
                    it.write(ByteArray(1000))
                }
            }
        }
        start()
    }
    private val base = Files.createTempDirectory("cache").toFile()
    private val root = "http://127.0.0.1:${server.address.port}"
    private val hostDir = File(base, "http_127_0_0_1")
    /**
     * getInstance() returns one queue shared by everything in the process.
     */
    private val queue = FileDownloadQueue.getInstance()

    @After
    fun stop() {
        release.countDown()
        server.stop(0)
    }

    /**
     * Polls every 20 ms and fails with "timed out" after ten seconds.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun savesFilesUnderHostPathSkipsPagesAndDropsTheTempFileWhenStopped() {
        queue.addDownloadUrl("$root/big.bin", base.path)
        val temp = File(hostDir, "big.bin.tmp")
        // Bytes in the temp file show the download is under way.
        waitFor { temp.length() > 0 }
        queue.stopAllDownloads()
        // Added while the stopped worker is still finishing: the next worker downloads it.
        queue.addDownloadUrl("$root/after.js", base.path)
        release.countDown()
        waitFor { File(hostDir, "after.js").exists() }
        // Stopping deletes the partial temp file and never renames it to big.bin.
        assertFalse(temp.exists() || File(hostDir, "big.bin").exists())

        // Page-like names (.html, .page, .do), a name without an extension, an empty path, the
        // root and a path climbing out of the host folder are all rejected before any request.
        for (rejected in listOf("/index.html", "/app/list.page", "/login.do", "/static/LICENSE", "", "/", "/../../up.js"))
            queue.addDownloadUrl(root + rejected, base.path)
        queue.addDownloadUrl("$root/static/js/app.js", base.path)
        val saved = File(hostDir, "static/js/app.js")
        waitFor { saved.exists() }
        assertEquals("console.log(1)", saved.readText())
        // None of the rejected urls reached the server, and the accepted ones were asked in the
        // order they were added.
        assertEquals(listOf("/big.bin", "/after.js", "/static/js/app.js"), asked)
    }
}
