/*
 * Sends form-encoded HTTP requests through one shared OkHttp client and turns the replies into
 * HttpResult values or status maps. setHttpUrl stores the server base and context path, and every
 * request first passes its URL through getFullUrl, so relative paths depend on that call being
 * made first. Each request blocks on execute inside withContext on Dispatchers.Default. post
 * parses the body and decides success from its type, success and message fields, while both
 * download methods stream the body to a file and report code 1 or 0.
 */
package com.evvirio.common.http

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.evvirio.common.CustomException
import com.evvirio.common.asBoolean
import com.evvirio.common.asLBJson
import com.evvirio.common.asString
import com.evvirio.common.emptyLBJSON
import com.evvirio.common.md5
import com.getcapacitor.util.URLUtil
import java.io.File
import java.io.FileOutputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Base headers for every post call; a post caller's header with the same name replaces one, and
 * the Context download sends all of them except X-PT.
 */
val defaultHeader = mapOf(
    "X-Client-Name" to "mobile-browser",
    "X-Client-Version" to "1.0.0",
    "X-PT" to "json",
    "X-Request-Type" to "app",
    "User-Agent" to "Mozilla/5.0 (Android;) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1"
)
val CookieListSeparator = ";"

class LBDataService private constructor() {
    val okhttp: OkHttpClient
    private var httpUrl: String? = null
    private var baseUrl: String = ""
    private var contextPath: String = ""

    init {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.connectTimeout(5, TimeUnit.SECONDS)
        // The connect phase is limited to 5 seconds, while a zero write or read timeout means
        // OkHttp never times out those phases, so long transfers are not cut off.
        builder.writeTimeout(0, TimeUnit.SECONDS)
        builder.readTimeout(0, TimeUnit.SECONDS)
        // Application interceptors run in the order they are added, so each call passes save, then
        // load, then the timeout check.
        builder.addInterceptor(SaveCookiesInterceptor())
        builder.addInterceptor(LoadCookiesInterceptor())
        // The lambda reads onSessionTimeout only when it fires, so a handler assigned later is
        // still the one called.
        builder.addInterceptor(LoginTimeoutInterceptor { onSessionTimeout.invoke() })
        okhttp = builder.build()
    }

    fun setHttpUrl(baseUrl: String, contextPath: String) {
        this.httpUrl = baseUrl + contextPath
        this.baseUrl = baseUrl
        this.contextPath = contextPath
    }

    fun getHttpUrl(): String {
        return httpUrl ?: ""
    }

    fun getFullUrl(url: String): String {
        var url: String = url
        if (!url.startsWith("https://", true) && !url.startsWith(
                "http://",
                true
            )
        ) {
            if (url.startsWith(contextPath)) {
                url = url.replaceFirst(contextPath, "")
            }
            if (!url.startsWith("/")) {
                url = "/$url"
            }
            url = httpUrl + url
        }
        return url
    }

    /**
     * 获取用户照片地址
     */
    fun getPhotoUrl(user: HashMap<String, Any?>, config: HashMap<String, Any?>): String {
        val photoCode = user["photoCode"].asString()
        // The v value is the md5 of uid, a dot and userId.
        val sign = md5(user["uid"].asString() + "." + user["userId"].asString())
        val scheme = config["scheme"].asString()
        // The scheme name and a millisecond timestamp are added only when scheme is not empty; the
        // timestamp makes each such URL unique.
        return getFullUrl("/Picture?" + photoCode + "&v=" + sign + (if (scheme.length > 0) "&ABS_SchemeName=" + scheme + "&t=" + System.currentTimeMillis() else ""))
    }

    /**
     * 下载文件
     */
    suspend fun download(url: String, fileUri: Uri): HashMap<String, Any?> {
        // Posts an empty form and copies the body into the file behind fileUri. toFile accepts
        // only file URIs, and any exception, including that one, is caught and yields code 0.
        return withContext(Dispatchers.Default) {
            val formBodyBuilder = FormBody.Builder()
            val formBody = formBodyBuilder.build()

            val builder = Request.Builder()
            builder.url(getFullUrl(url))
            builder.post(formBody)
            val request: Request = builder.build()
            val map = emptyLBJSON()
            try {
                val response = okhttp.newCall(request).execute()
                // use closes the response and its body even when copying fails.
                response.use {
                    response.body?.byteStream().use { input ->
                        FileOutputStream(fileUri.toFile()).use { output ->
                            val buffer = ByteArray(8 * 1024)
                            // Copies in 8 KB chunks until read returns -1 at the end of the
                            // stream, so the whole body never sits in memory.
                            while (true) {
                                val byteCount = input!!.read(buffer)
                                if (byteCount == -1) break
                                output.write(buffer, 0, byteCount)
                            }
                            output.flush()
                        }
                    }
                }
                map["message"] = "下载成功"
                map["code"] = 1
            } catch (e: Exception) {
                map["message"] = "下载失败"
                map["code"] = 0
            }
            map
        }
    }

    /**
     * Matches backslash, slash, percent and double quote; the server-supplied file name has each
     * one replaced with an underscore, for example a/b%c.pdf becomes a_b_c.pdf.
     */
    val invalidCharRegex = "[\\\\/%\"]".toRegex()

    /**
     * 下载文件得到基本信息
     */
    suspend fun download(
        context: Context,
        url: String,
        method: String = "GET",
        header: HashMap<String, Any?>?,
        params: HashMap<String, Any?>?
    ): HashMap<String, Any?> {
        // The returned map always has message and code, plus filePath when code is 1.
        return withContext(Dispatchers.Default) {
            val formBodyBuilder = FormBody.Builder()
            // Each param becomes one form field through asString.
            params?.forEach { kv: Map.Entry<String, Any?> -> formBodyBuilder.add(kv.key, kv.value.asString()) }
            val formBody = formBodyBuilder.build()

            val builder = Request.Builder()
            builder.url(getFullUrl(url))
            defaultHeader.forEach {
                if (it.key != "X-PT") builder.addHeader(it.key, it.value)
            }
            header?.forEach { kv: Map.Entry<String, Any?> ->
                builder.addHeader(
                    kv.key,
                    kv.value.asString()
                )
            }
            // The method match ignores case; any value other than POST sends a GET and drops the
            // form.
            if (method.uppercase() == "POST") builder.post(formBody) else builder.get()
            val request: Request = builder.build()
            // Files are saved in the app's external downloadFile folder, and FileOutputStream
            // overwrites an existing file with the same name.
            val afDir = context.getExternalFilesDir("downloadFile")
            val taskInfo: HashMap<String, Any?> = emptyLBJSON()
            try {
                val response = okhttp.newCall(request).execute()
                response.use {
                    val extraInfo: String = response.header("Content-Disposition", "")!!
                    val fileName: String = URLUtil.guessFileName(extraInfo, "")
                    val filterName: String = fileName.replace(invalidCharRegex, "_")
                    // An empty name after filtering reports failure without writing anything; use
                    // still closes the response.
                    if (filterName.isEmpty()) {
                        taskInfo["message"] = "文件下载失败"
                        taskInfo["code"] = 0
                    } else {
                        val savePath: String = File(afDir, filterName).absolutePath
                        response.body?.byteStream().use { input ->
                            FileOutputStream(File(afDir, filterName)).use { output ->
                                val buffer = ByteArray(8 * 1024)
                                while (true) {
                                    val byteCount = input!!.read(buffer)
                                    if (byteCount == -1) break
                                    output.write(buffer, 0, byteCount)
                                }
                                output.flush()
                            }
                        }
                        taskInfo["message"] = "文件下载成功"
                        taskInfo["filePath"] = savePath
                        taskInfo["code"] = 1
                    }

                }
            } catch (e: Exception) {
                taskInfo["message"] = "文件下载失败"
                taskInfo["code"] = 0
            }
            taskInfo
        }
    }

    /**
     * post的fetch请求
     */
    suspend fun post(
        url: String,
        params: Map<String, Any?>? = null,
        header: Map<String, String?> = emptyMap(),
        defErrorMessage: String = "请求结果出现异常",
    ): HttpResult {
        return withContext(Dispatchers.Default) {
            val formBodyBuilder = FormBody.Builder()
            // Strings are added as they are, arrays add one field per element under the same key
            // (ids with [1, 2] sends ids=1&ids=2), and other values pass through asString.
            params?.forEach { kv: Map.Entry<String, Any?> ->
                when (kv.value) {
                    is String -> {
                        formBodyBuilder.add(kv.key, kv.value as String)
                    }
                    is Array<*> -> {
                        (kv.value as Array<*>).forEach { formBodyBuilder.add(kv.key,it.asString())}
                    }
                    else -> {
                        formBodyBuilder.add(kv.key, kv.value.asString())
                    }
                }
            }
            val formBody = formBodyBuilder.build()

            val builder = Request.Builder()
            builder.url(getFullUrl(url))
            defaultHeader.forEach { builder.addHeader(it.key, it.value) }
            // removeHeader lets a caller header replace a default of the same name instead of
            // adding a second one; a null value is sent as an empty header.
            header.forEach {
                builder.removeHeader(it.key)
                builder.addHeader(it.key, it.value ?: "")
            }
            builder.post(formBody)
            val request: Request = builder.build()
            try {
                val response: Response = okhttp.newCall(request).execute()
                response.use {
                    var result: String =
                        response.body?.string() ?: ""
                    // A top-level array is wrapped so the map checks below can read it, for
                    // example [1,2] becomes {"data":[1,2]}.
                    if (result.startsWith("[")) {
                        result = "{\"data\":$result}"
                    }
                    val map = result.asLBJson()
                    if (map.isNotEmpty()) {
                        // The call fails if type equals exception in any case, or if success is
                        // false; a missing success counts as true. The map and HTTP status are
                        // still returned as data, and the message falls back to defErrorMessage.
                        if (map["type"].asString()
                                .equals("exception", true) || !map["success"].asBoolean(true)
                        ) {
                            // return@use leaves the use block with this value, which becomes the
                            // result of the try and then of withContext.
                            return@use HttpResult(
                                HttpData(map, response.code),
                                CustomException(map["message"].asString(defErrorMessage))
                            )
                        } else {
                            // A successful reply can still carry a message object; an @severity of
                            // error, in any case, turns it into a failure whose text comes from
                            // _error.
                            val messageInfo = map["message"].asLBJson()
                            if (messageInfo.isNotEmpty()
                                && messageInfo["@severity"].asString().equals("error", true)
                            ) {
                                return@use HttpResult(
                                    HttpData(map, response.code),
                                    CustomException(
                                        messageInfo["_error"].asString(defErrorMessage)
                                    )
                                )
                            } else {
                                return@use HttpResult(
                                    HttpData(map, response.code),
                                    null
                                )
                            }
                        }
                    } else {
                        // An empty parsed map gives null data and a parse-failure error.
                        return@use HttpResult(null, CustomException("网络数据解析失败"))
                    }
                }
            }catch (e: ConnectException) {
                // Connection and timeout failures name the request's host. They must be caught
                // before the general Exception clause, which would otherwise take them.
                return@withContext HttpResult(
                    null,
                    CustomException(request.url.host + "连接失败")
                )
            }catch (e: SocketTimeoutException) {
                return@withContext HttpResult(
                    null,
                    CustomException(request.url.host + "连接超时")
                )
            } catch (e: Exception) {
                // Every other Exception gets one generic message and null data, so no Exception
                // leaves post.
                return@withContext HttpResult(
                    null,
                    CustomException("网络连接其他异常")
                )
            }
        }
    }

    companion object {
        /**
         * The only instance, since the constructor is private; BaseService reaches it through
         * Http, so all callers share the client, base URL and session handler.
         */
        val Http: LBDataService = LBDataService()
    }

    /**
     * Called through the timeout interceptor's callback; the default does nothing, so callers must
     * assign it to react to an expired session.
     */
    var onSessionTimeout: () -> Unit = {}
}
