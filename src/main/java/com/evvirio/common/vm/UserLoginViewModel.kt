/*
 * Drives the login screen: it stores a scanned server config, logs in by password or stored
 * ticket, validates the device, registers a ticket and push, and handles app updates. The Compose
 * state fields hold form input and update-dialog state for the UI. A password login runs doLogin,
 * which calls getLogonInfo, then optionally touchLogin, then encryptPassword, service.doLogin,
 * validateDevice, registerTicket and getApnConfig in that order, updating the DataStore between
 * steps. Updates run checkForUpdate, then downloadUpdateApk, then installApk once the download
 * broadcast returns the queued id.
 */
package com.evvirio.common.vm

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.viewModelScope

import com.evvirio.common.DeviceUtils
import com.evvirio.common.LiveBosApplication
import com.evvirio.common.R
import com.evvirio.common.ScanResult
import com.evvirio.common.asBoolean
import com.evvirio.common.asInt
import com.evvirio.common.asJsonString
import com.evvirio.common.asLBJson
import com.evvirio.common.asString
import com.evvirio.common.dataStore
import com.evvirio.common.hmacMd5
import com.evvirio.common.http.Json
import com.evvirio.common.http.UserService
import com.evvirio.common.md5
import com.evvirio.common.encrypt
import com.evvirio.common.sha1
import com.evvirio.common.service.PushWork

import java.io.ByteArrayInputStream
import java.io.File
import java.net.URI
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.crypto.Cipher

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.bouncycastle.util.encoders.Base64

/**
 * These values are compared against the encryptType field of the logon settings in
 * encryptPassword.
 */
const val ENCTYPE_HMAC_MD5 = 1
const val ENCTYPE_MD5_SHA = 2
const val ENCTYPE_SM4 = 3

class UserLoginViewModel(app: Application) : BaseViewModel(app) {
    private val service = UserService()

    var autoLogin by mutableStateOf(true)
    var pwd by mutableStateOf("")
    var code by mutableStateOf("")
    /**
     * Relative path of the captcha image. changeCodeUrl appends a random query so the URL changes
     * and the image is requested again.
     */
    var codeUrl by mutableStateOf("LoginImg")
    var updateDialog by mutableStateOf(false)
    var updateMessage by mutableStateOf("")
    /**
     * Set by checkForUpdate from the server's name field. It is used both as the last URL segment
     * of the download and as the local file name.
     */
    var downloadFileName: String? = null
    /**
     * Starts at -1 until a download is queued. It becomes null if no DownloadManager service is
     * available.
     */
    private var downloadId: Long? = -1;

    suspend fun doScanConfig(scanResult: ScanResult) {
        val error = scanResult.error
        if (error != null) {
            toastError(error)
        }
        // Unlike ConfigDescViewModel, a missing scan result returns here before any request is
        // made.
        val result = scanResult.result ?: return
        showWaiting()
        val response = service.getServerConfig(result)
        closeWaiting()
        if (response.error == null) {
            var data = Json.instance.writeValueAsString(response.data!!.result)
            // Storing a new config also disables biometric auth and empties the stored ticket in
            // the same update.
            app.dataStore.updateData { it.toBuilder().setAllowBiometricAuth(false).setConfig(data).setTicket("").build() }
        } else {
            toastError("配置失败:${response.error.message!!}")
        }
    }

    fun changeCodeUrl() {
        codeUrl = "LoginImg?${Random.nextLong()}"
        code = ""
    }

    /**
     * Picks a scheme from the logon settings in priority order. isCustomLogin sends the password
     * as is. encryptType 2 or 3 applies encrypt to md5 of the password with pwdSalt. encryptType 1
     * with a non-empty hmacKey applies hmacMd5 with hmacKey and the password, then hmacMd5 with
     * pwdSalt and that result. Otherwise an encryptLevel of 1 or more gives hmacMd5 of pwdSalt
     * over md5, and anything lower sends the plain password.
     */
    private fun encryptPassword(password: String, config: HashMap<String, Any?>): String {
        var encryptType = config["encryptType"].asInt()
        var salt = config["pwdSalt"].asString()
        var loginSalt = config["hmacKey"].asString()
        var pwdLevel = config["encryptLevel"].asInt()
        var isCustomLogin = config["isCustomLogin"].asBoolean()
        // 判断使用哪一种加密方式
        if (isCustomLogin) {
            // 不加密
            return password
        } else if (encryptType == ENCTYPE_MD5_SHA || encryptType == ENCTYPE_SM4) {
            return encrypt(md5(password), salt)
        } else if (encryptType == ENCTYPE_HMAC_MD5 && loginSalt.isNotEmpty()) {
            var key = hmacMd5(loginSalt, password)
            return hmacMd5(salt, key)
        } else {
            // Example: encryptType 1 with an empty hmacKey and encryptLevel 2 ends up here and
            // returns hmacMd5(pwdSalt, md5(password)).
            if (pwdLevel >= 1) {
                return hmacMd5(salt, md5(password))
            } else {
                return password
            }
        }
    }

    /**
     * Turns the callback-based biometric prompt into a suspend call. A non-null cipher resumes
     * with true. Any other outcome toasts the error, or a default message, and resumes with false.
     * The callback must fire exactly once, because resuming a continuation twice throws.
     */
    suspend fun touchLogin(context: Context): Boolean = suspendCoroutine { continuation ->
        DeviceUtils.openDeviceBiometric(context, "登录", { cipher, exception, error ->
            //成功
            if (cipher != null) {
                continuation.resume(true)
                return@openDeviceBiometric
            }
            //失败
            viewModelScope.launch { toastError(error ?: "指纹登录失败") }
            continuation.resume(false)
        })
    }

    /**
     * Returns true only when the server accepts the login and the device validates. Every return
     * after showWaiting first calls closeWaiting, so the indicator is not left on.
     */
    suspend fun doLogin(context: Context): Boolean {
        if (pwd.isEmpty()) {
            toastError("请输入密码")
            return false
        }
        // Takes the current user id once from its flow, before any request is made.
        val userName = getUserId().first()
        // The stored cookie is cleared before the first login request of this attempt is sent.
        LiveBosApplication.app.dataStore.updateData { it.toBuilder().clearCookie().build() }
        showWaiting()
        var logonInfoResponse = service.getLogonInfo()
        if (logonInfoResponse.error != null) {
            toastError(logonInfoResponse.error.message!!)
            closeWaiting()
            return false
        }
        val logonResult = logonInfoResponse.data!!.result
        val json = logonResult.asJsonString()
        // The logon settings are saved at this point and stay stored even if a later step fails.
        app.dataStore.updateData { it.toBuilder().setLogonInfo(json).build() }
        // 启用指纹登录
        if (logonResult["touch"].asBoolean()) {
            if (!touchLogin(context)) {
                closeWaiting()
                return false
            }
        }
        if (logonResult.isEmpty()) {
            closeWaiting()
            return false
        }

        var pwdCode = encryptPassword(pwd, logonResult)
        // valCode carries the captcha text the user typed for the image at codeUrl.
        var params = mapOf("userId" to userName, "pass" to pwdCode, "ABS_SchemeName" to "", "valCode" to code)
        val loginResponse = service.doLogin(params)
        // uid stays empty if the result has no uid entry. validateDevice then receives an empty
        // string.
        var uid = ""
        if (loginResponse.error == null) {
            uid = loginResponse.data!!.result["uid"].asString("")
        }
        if (loginResponse.error == null) {
            // 验证设备
            if (!validateDevice(uid)) {
                closeWaiting()
                return false
            }
            // Ticket registration and push setup run only after device validation succeeds.
            registerTicket()
            getApnConfig()
            app.dataStore.updateData { it.toBuilder().setUserInfo(Json.instance.writeValueAsString(loginResponse.data!!.result)).build() }
            closeWaiting()
            return true
        }
        // On failure the server may still return a result. When it does, that result replaces the
        // stored logon info, and the captcha and password are reset so the user must enter both
        // again.
        toastError(loginResponse.error.message!!)
        if (loginResponse.data!!.result.isEmpty()) {
            closeWaiting()
            return false
        }
        app.dataStore.updateData { it.toBuilder().setLogonInfo(Json.instance.writeValueAsString(loginResponse.data!!.result)).build() }
        changeCodeUrl()
        code = ""
        pwd = ""
        closeWaiting()
        return false
    }

    /**
     * Calls gotoMain only when the password login above returns true.
     */
    suspend fun doLogin(context: Context, gotoMain: () -> Unit) {
        if (doLogin(context)) gotoMain()
    }

    /**
     * Calls gotoMain only when the ticket login returns true.
     */
    suspend fun autoLogin(gotoMain: () -> Unit) {
        if (loginWithTicket()) gotoMain()
    }

    /**
     * The download-complete broadcast: installs the APK when it is the update this model queued.
     */
    suspend fun handleDownloadIntent(intent: Intent?) {
        // A null intent returns without doing anything. A missing extra yields -1, which
        // installApk compares with downloadId.
        installApk(intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: return)
    }

    suspend fun loginOut(): Boolean {
        // Clears the stored ticket and logon info in one DataStore update, then always returns
        // true.
        app.dataStore.updateData { it.toBuilder().clearTicket().setLogonInfo("").build() }
        return true
    }

    suspend fun registerTicket() {
        var params = mapOf("clientID" to DeviceUtils.getUuid(app), "clientName" to Build.BOARD, "regTicket" to "true")
        // On an HTTP error, showErrorMessage reports it and the stored ticket is left as it was.
        var response = service.regTicket(params)
        if (response.error != null) {
            showErrorMessage(response)
            return
        }
        var ticket = response.data!!.result["ticket"].asLBJson()
        app.dataStore.updateData {
            // A non-empty ticket map is stored as JSON. An empty one clears the stored ticket.
            return@updateData if (ticket.isNotEmpty()) {
                it.toBuilder().setTicket(ticket.asJsonString()).build()
            } else {
                it.toBuilder().clearTicket().build()
            }
        }
    }

    /**
     * Builds the verify code for ticket login. The Base64 certificate is parsed as X.509. Its
     * public key RSA-encrypts, with PKCS#1 padding, the SHA-1 of ticket, ticketCode, device id and
     * a time window joined as one string. The ciphertext is returned as Base64 text.
     */
    private fun verifyTicket(ticket: HashMap<String, Any?>): String {
        var deviceId = DeviceUtils.getUuid(app)
        var certificate = ticket["certificate"].asString()
        var ticketCode = ticket["ticket"].asString()
        var appId = ticket["ticketCode"].asString()
        // 签名获取令牌
        val inputBytes = certificate.toByteArray(Charsets.UTF_8)
        val decoded = Base64.decode(inputBytes)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        val cf = CertificateFactory.getInstance("X.509")
        val insertStream = ByteArrayInputStream(decoded)
        val cert = cf.generateCertificate(insertStream) as X509Certificate
        cipher.init(Cipher.ENCRYPT_MODE, cert.publicKey)

        // Milliseconds divided by 1800000 give a 30-minute window index. For example, 3,600,000 ms
        // gives 2, and the value stays the same for half an hour.
        var timestamp = (System.currentTimeMillis() / 1800000)
        var signature = sha1("${ticketCode}${appId}${deviceId}${timestamp}")
        val encodedData = signature.toByteArray(Charsets.UTF_8)
        val encryptedData = cipher.doFinal(encodedData)
        val encoded = Base64.encode(encryptedData)
        return String(encoded, Charsets.UTF_8)
    }

    /**
     * Returns false and turns off autoLogin when the stored ticket lacks certificate, ticket or
     * ticketCode. It does the same when the server reports an error for the ticket login.
     */
    suspend fun loginWithTicket(): Boolean {
        var ticket = app.dataStore.data.map { it.ticket.asLBJson() }.first()
        var certificate = ticket["certificate"].asString()
        var ticketCode = ticket["ticket"].asString()
        var appId = ticket["ticketCode"].asString()
        if (certificate.isEmpty() || ticketCode.isEmpty() || appId.isEmpty()) {
            autoLogin = false
            return false
        }
        var signature = verifyTicket(ticket)
        // scheme is sent only when the stored config has a non-empty value for it. validateDevice
        // follows the same rule.
        val scheme = getConfig().first()["scheme"].asString()
        var parms = mutableMapOf("verifycode" to signature, "ticket" to ticket["ticket"].asString())
        if (scheme.isNotEmpty()) {
            parms["scheme"] = scheme
        }
        LiveBosApplication.app.dataStore.updateData { it.toBuilder().clearCookie().build() }
        val response = service.loginTicket(parms)
        // True when the response carries no error message, which is the success branch below.
        var verifyError = (response.error?.message == null)
        var uid = ""
        if (verifyError) {
            uid = response.data!!.result["uid"].asString("")
        } else {
            showErrorMessage(response)
            autoLogin = false
            return false
        }
        // 验证设备
        if (validateDevice(uid)) {
            getApnConfig()
        } else {
            autoLogin = false
        }
        return true
    }

    /**
     * Registers push only when push_enabled is true and push_config supplies a non-empty api_key
     * and appid. Otherwise it returns quietly. An HTTP error is reported through showErrorMessage.
     */
    suspend fun getApnConfig() {
        val response = service.apnConfigure()
        if (response.error != null) {
            showErrorMessage(response)
            return
        }
        var config = response.data!!.result
        var enable = config["push_enabled"].asBoolean()
        var pushConfig = config["push_config"].asLBJson()
        if (!enable || pushConfig.isEmpty()) {
            return
        }
        var appkey = pushConfig["api_key"].asString()
        var appid = pushConfig["appid"].asString()
        if (appkey.isEmpty() || appid.isEmpty()) {
            return
        }
        PushWork.shared.registerPush(app, appid, appkey)
    }

    suspend fun validateDevice(uid: String): Boolean {
        val scheme = getConfig().first()["scheme"].asString()
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, 0)
        // Sends the app and device details. versionName fills both appCfgVersion and appVersion,
        // and deviceType is always "2".
        var params = mutableMapOf("appCfgVersion" to packageInfo.versionName, "appName" to "android-app", "appVersion" to packageInfo.versionName, "deviceId" to DeviceUtils.getUuid(app), "deviceModel" to Build.MODEL, "deviceName" to Build.BRAND, "deviceType" to "2", "systemName" to "android OS", "systemVersion" to Build.VERSION.RELEASE, "uid" to uid)
        if (scheme.isNotEmpty()) {
            params["scheme"] = scheme
        }
        val vResponse = service.validateDevice(params)
        // The result is the negation of showErrorMessage, so this is true exactly when
        // showErrorMessage finds no error to report for the response.
        return !showErrorMessage(vResponse)
    }

    /**
     * Compares the server's integer code with the installed long version code. For example, server
     * code 12 against installed 11 opens the dialog with the descriptoin text and keeps the file
     * name. Equal or higher installed codes do nothing. A response without data returns at once.
     */
    suspend fun checkForUpdate() {
        val response = service.checkForUpdate(app)
        if (response.data == null) return
        var updateMessage = response.data!!.result["descriptoin"].asString()
        var name = response.data.result["name"].asString()
        var versionCode: Int = response.data.result["code"].asInt()
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, 0)
        val code = PackageInfoCompat.getLongVersionCode(packageInfo)
        if (code < versionCode) {
            updateDialog = true
            this.updateMessage = updateMessage
            this.downloadFileName = name
        }
    }

    fun downloadUpdateApk() {
        // The base URL comes from a string resource. When it is empty this returns before
        // updateDialog is reset, so the dialog stays open.
        val url = app.getString(R.string.app_update_url)
        if (url.isEmpty()) {
            return
        }
        var request = DownloadManager.Request(Uri.parse("${url}/${downloadFileName}"))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        // The APK is saved under the app's own external files Downloads directory, using
        // downloadFileName as the file name.
        request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, downloadFileName)
        request.setDescription(downloadFileName)
        val downloadManager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        downloadId = downloadManager?.enqueue(request)
        updateDialog = false
    }

    /**
     * Acts only on the download this model queued. It opens the APK with ACTION_VIEW and the
     * package-archive MIME type. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
     * from the application context, not from an activity.
     */
    suspend fun installApk(receiverDownloadId: Long) {
        if (this.downloadId == receiverDownloadId) {
            val uri = getDownloadUri(receiverDownloadId)
            if (uri == null) {
                toastError("找不到安装文件")
                return
            }
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW);
            // 设置intent的data和Type属性。
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // 【5】 if android>=7.0
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // From Android 7.0 the data is a FileProvider content URI, so the installer needs
                // a read grant to open it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            app.startActivity(intent)
        }
    }

    /**
     * 通过downLoadId查询下载的apk
     */
    private fun getDownloadUri(reference: Long): Uri? {
        // Returns null when DownloadManager is missing, when no row matches the id, or when any
        // exception occurs. The cursor is always closed in finally.
        val downloadManager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        if (downloadManager == null) {
            return null
        }
        var cursor: Cursor? = null
        val query = DownloadManager.Query()
        query.setFilterById(reference)
        return try {
            cursor = downloadManager!!.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                val fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        app,
                        app.getPackageName() + ".fileprovider",
                        File(URI(fileUri))
                    )
                } else {
                    Uri.parse(fileUri)
                }
            } else {
                null
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        } finally {
            cursor?.close()
        }
    }
}
