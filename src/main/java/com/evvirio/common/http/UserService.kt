/*
 * Each server call here is a suspend function that switches to the dispatcher inherited from
 * BaseService and posts through its http client, returning an HttpResult. Input problems are
 * returned as an HttpResult carrying an error rather than thrown. getServerConfig parses a scanned
 * JSON payload and posts to the URL that payload carries. The other calls post to fixed paths, and
 * checkForUpdate builds its URL from a string resource.
 */
package com.evvirio.common.http

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.evvirio.common.CustomException
import com.evvirio.common.DeviceUtils
import com.evvirio.common.R
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.withContext

class UserService : BaseService() {

    suspend fun getServerConfig(config: String): HttpResult {
        return withContext(dispatcher) {
            // An empty payload returns an error result before any JSON parsing is attempted.
            if (TextUtils.isEmpty(config)) {
                return@withContext HttpResult(error = CustomException("二维码为空"))
            }
            // Parsing may yield null, so every lookup below is null-safe and any missing key
            // simply becomes null.
            val params: Map<String, String>? =
                Json.instance.parseObject(
                    config,
                    object : TypeReference<Map<String, String>>() {}
                )

            // Short keys from the scanned payload: u = uid, r = code, v = verify, s = scheme
            val url = params?.get("url")
            val u = params?.get("u")
            val r = params?.get("r")
            val v = params?.get("v")
            val s = params?.get("s")
            // Only the URL is required; uid, code and verify are still sent when absent, as null
            // entries in the map.
            if (TextUtils.isEmpty(url)) {
                return@withContext HttpResult(error = CustomException("缺失URL地址"))
            }
            val p = mutableMapOf("uid" to u, "code" to r, "verify" to v)
            // A present scheme is sent under two keys, so s = "x" adds both scheme=x and
            // ABS_SchemeName=x.
            if (!TextUtils.isEmpty(s)) {
                p["scheme"] = s
                p["ABS_SchemeName"] = s
            }
            // The !! holds because the empty check above already returned for a null url.
            http.post(url!!, p)
        }
    }

    suspend fun getLogonInfo(): HttpResult {
        return withContext(dispatcher) {
            http.post("/react/logoninfo.page")
        }
    }

    suspend fun doLogin(params: Map<String, String?>): HttpResult {
        return withContext(dispatcher) {
            http.post("/login.do", params)
        }
    }

    suspend fun regTicket(params: Map<String, String>): HttpResult {
        return withContext(dispatcher) {
            http.post("/plugins/app/regTicket.page", params, defErrorMessage = "ticket注册失败")
        }
    }

    suspend fun loginTicket(params: Map<String, String>): HttpResult {
        return withContext(dispatcher) {
            http.post("/loginTicket", params)
        }
    }

    suspend fun apnConfigure(): HttpResult {
        return withContext(dispatcher) {
            http.post("/plugins/app/apnConfigure.page?pushProvider=xiaomi", defErrorMessage = "获取推送配置失败")
        }
    }

    suspend fun apnRegister(context: Context, token: String): HttpResult {
        return withContext(dispatcher) {
            // The map mixes value types, carrying a numeric device type and a boolean flag beside
            // the strings.
            val params = mapOf(
                "deviceToken" to token,
                "deviceID" to DeviceUtils.getUuid(context),
                "deviceName" to Build.MODEL,
                "deviceType" to 2,
                "regToken" to true,
                "pushProvider" to "xiaomi",
            )
            http.post("/plugins/app/apnRegistry.page", params, defErrorMessage = "推送注册失败")
        }
    }

    suspend fun validateDevice(params: Map<String, String?>): HttpResult {
        return withContext(dispatcher) {
            http.post("/plugins/app/device/validate", params)
        }
    }

    suspend fun checkForUpdate(context: Context): HttpResult {
        return withContext(dispatcher) {
            val url = context.getString(R.string.app_update_url)
            // An empty resource string stops the call; otherwise the JSON file name is appended
            // after a slash.
            if (url.isEmpty()) {
                return@withContext HttpResult(error = RuntimeException("无更新地址"))
            }
            http.post("${url}/version-phoenix.json")
        }
    }
}
