/*
 * Capacitor plugin named NativeApp that gives the web page native features: constants, theme
 * storage, biometric flags, file download and open, toasts and login redirection. Toasts and login
 * jumps go to host code through bridge.getCustomMethod, looked up by the two constant names.
 * Stored values go through the activity's dataStore; reads take the current value with first(),
 * and writes use updateData without waiting for the result. On load it observes the application's
 * notifyVM and either redirects to login or forwards the payload to page listeners.
 */
package com.selmelin.capacitor

import android.net.Uri
import com.evvirio.common.DeviceUtils
import com.evvirio.common.LiveBosApplication
import com.evvirio.common.asBoolean
import com.evvirio.common.asInt
import com.evvirio.common.asJsonString
import com.evvirio.common.asLBJson
import com.evvirio.common.asString
import com.evvirio.common.dataStore
import com.evvirio.common.http.LBDataService
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 *  提示
 */
const val DispatchToast = "DispatchToast"
/**
 *  去登录
 */
const val DispatchGotoLogin = "dispatchGotoLogin"

@CapacitorPlugin(name = "NativeApp")
class NativeAppPlugin : Plugin() {

    override fun load() {
        super.load()
        (bridge.activity.application as? LiveBosApplication)?.let {
            it.notifyVM.observe(bridge.activity) {
                // Empty payloads are ignored.
                if (it.isEmpty()) {
                    return@observe
                }
                MainScope().launch {
                    val extra = it["extra"].asLBJson()
                    val type = extra.get("type")
                    // A DeviceDisabled type sends the user to login instead of forwarding the
                    // notification to the page.
                    if (type == "DeviceDisabled") {
                        bridge.getCustomMethod(DispatchGotoLogin)?.invoke(null)
                    } else {
                        // The payload is serialized and parsed again to build the JSObject sent to
                        // listeners as appReceiveRemoteNotification.
                        val body = it.asJsonString()
                        val json = JSONObject(body)
                        notifyListeners(
                            "appReceiveRemoteNotification",
                            JSObject.fromJSONObject(json)
                        )
                    }
                }
            }
        }
    }

    // A destroyed bridge's plugin stops handing notifications to the page.
    override fun handleOnDestroy() {
        (bridge.activity.application as? LiveBosApplication)?.notifyVM?.removeObservers(bridge.activity)
    }

    @PluginMethod
    fun getConst(call: PluginCall) {
        val json = JSObject()
        json.put("app", "phoenix")
        MainScope().launch {
            val show = activity.dataStore.data.map {
                val logon = it.logonInfo.asLBJson()
                // The settings entry is shown unless the stored touch flag is true; a missing flag
                // defaults to false, so the result is true.
                logon.get("touch").asBoolean(false) == false
            }.first()
            json.put("showBiometricSetting", show)
            call.resolve(json)
        }
    }

    @PluginMethod
    fun saveTheme(call: PluginCall) {
        val theme = call.getObject("theme")
        // With a null theme nothing is stored, but the call still resolves.
        theme?.let {
            CoroutineScope(Dispatchers.Default).launch {
                activity.dataStore.updateData {
                    it.toBuilder().setTheme(theme.toString())
                        .build()
                }
            }
        }
        // This resolves before the background write has finished.
        call.resolve()
    }

    @PluginMethod
    fun gotoLogin(call: PluginCall) {
        bridge.getCustomMethod(DispatchGotoLogin)?.invoke(null)
        call.resolve()
    }

    @PluginMethod
    fun closeBiometric(call: PluginCall) {
        // The flag is written asynchronously, and true is returned without waiting.
        setAllowBiometric(false)
        val json = JSObject()
        json.put("result", true)
        call.resolve(json)
    }

    @PluginMethod
    fun hasBiometric(call: PluginCall) {
        val activity = bridge.activity
        MainScope().launch {
            val open = activity!!.dataStore.data.map {
                // first() reads the current stored value once rather than following later changes.
                it.allowBiometricAuth
            }.first()
            val json = JSObject()
            json.put("open", open)
            call.resolve(json)
        }
    }

    private fun setAllowBiometric(v: Boolean) {
        val activity = bridge.activity
        // Callers do not wait for this write.
        CoroutineScope(Dispatchers.IO).launch {
            activity!!.dataStore.updateData {
                it.toBuilder()
                    .setAllowBiometricAuth(v)
                    .build()
            }
        }
    }

    @PluginMethod
    fun openBiometric(call: PluginCall) {
        // The title and negative button text get defaults when the page omits them.
        val title = call.getString("title", "指纹认证")!!
        val neg = call.getString("negativeButtonText", "取消")!!
        val subTitle = call.getString("subTitle")
        val desc = call.getString("desc")
        DeviceUtils.openDeviceBiometric(activity, title, { result, code, msg ->
            if (result != null) {
                setAllowBiometric(true)
                val json = JSObject()
                json.put("result", true)
                call.resolve(json)
            } else {
                call.reject(msg.toString(), code.toString())
            }
        }, neg, subTitle, desc)
    }

    @PluginMethod
    fun downloadFile(call: PluginCall) {
        val url = call.getString("url", "")!!
        val method = call.getString("method", "GET")!!
        val headers = call.getObject("header")
        val body = call.getObject("body")
        if (url.isEmpty()) {
            // An empty or missing url is rejected with code -98 before any request.
            call.reject("url必填", "-98")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val ret = LBDataService.Http.download(
                context,
                url,
                method,
                headers.toString().asLBJson(),
                body.toString().asLBJson()
            )
            // A response code of 0 is treated as failure and rejected with -99, using the service
            // message or a fallback text.
            if (ret["code"].asInt() == 0) {
                call.reject(ret["message"].asString("文件下载失败"), "-99")
            } else {
                // Opening the file is posted to the main thread, and the resolve below does not
                // wait for it.
                MainScope().launch {
                    try {
                        // A missing filePath falls back to an empty path.
                        IntentUtil.openFile(context, Uri.fromFile(File(ret["filePath"].asString(""))))
                    } catch (_: Exception) {
                        call.reject("文件打开失败", "-97")
                    }
                }
                val json = JSObject()
                json.put("result", true)
                call.resolve(json)
            }
        }
    }

    @PluginMethod
    fun toast(call: PluginCall) {
        val type = call.getString("type", "info")!!
        val message = call.getString("message", "")!!
        // If no toast handler is registered, nothing is shown, but the call still resolves.
        bridge.getCustomMethod(DispatchToast)?.invoke(
            mapOf(
                "type" to type,
                "message" to message
            )
        )
        call.resolve()
    }
}
