/*
 * Logs in through UserLogin against a StubServer, waits for CapacitorWrapView to build its Bridge,
 * then plays the web page's part. It posts the page's own button messages straight to the
 * androidBridge JavaScript interface, reads the bridge's answers from the last script the WebView
 * evaluated, and calls the WebViewClient callbacks a real WebView would. A RuleChain orders the
 * setup: the test name comes first so the one lifecycle test can start androidx.startup, then the
 * server starts and the store is seeded, and only then does the compose rule launch MainActivity.
 * until() is the common wait, idling the main looper a little each round and returning the first
 * value that is neither null nor false.
 */
package com.selmelin.capacitor

import android.content.Intent
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.startup.InitializationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.evvirio.common.LiveBosApplication
import com.evvirio.common.customview.ToastType
import com.evvirio.common.dataStore
import com.evvirio.common.vm.GlobalViewModel
import com.getcapacitor.Bridge
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** The "Main" web page over the bridge stand-in, against the server stand-in's page. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    private lateinit var server: StubServer
    /**
     * A getter, cast to LiveBosApplication, so every use reads the running application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<LiveBosApplication>()
    // A standard test dispatcher resumes the screens' coroutines on the main thread, as the app's own does.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    // A stored config naming the server stand-in, so the app opens UserLogin.
    private val name = TestName()

    /**
     * The outer rule runs first: the name is known before setup, and compose is innermost, so the
     * activity starts only after the store holds its config.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(name).around(object : ExternalResource() {
        override fun before() {
            // Android creates the manifest's providers at process start, androidx.startup's among
            // them (it starts the process lifecycle); Robolectric leaves that to the test. It can
            // run once in a JVM, so only the test that needs it asks.
            if (name.methodName.startsWith("returnToForeground")) {
                // The authority is the one the manifest gives androidx.startup's provider.
                Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selmelin.capacitor.androidx-startup")
            }
            server = StubServer.start(0)
            // FileProvider keeps each authority's folders for the process; Robolectric gives each test new ones.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1e0c7d9b2f4e31")
            // The stored user takes its fields from the server's admin, so the config and the
            // server agree.
            val u = server.users["admin"]!!
            val user = JSONObject().put("uid", u.uid).put("userId", u.userId).put("userName", u.userName).put("photoCode", u.photoCode)
            val config = JSONObject().put("url", server.baseUrl()).put("contextPath", "").put("user", user)
            // newBuilder starts from an empty store; privacy is set so the privacy dialog does not
            // cover the login screen.
            runBlocking { app.dataStore.updateData { LiveBOSDataStore.newBuilder().setPrivacy(true).setConfig(config.toString()).build() } }
        }

        override fun after() = server.stop()
    }).around(compose)

    private lateinit var web: WebView
    private val page get() = server.baseUrl() + "/"
    /**
     * Scoped to the activity, so this is the same GlobalViewModel the screens use.
     */
    private val vm get() = ViewModelProvider(compose.activity)[GlobalViewModel::class.java]
    private val biometric get() = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
    /**
     * Counter behind the unique callback ids c1, c2 and so on.
     */
    private var ids = 0

    private fun store(f: LiveBOSDataStore.Builder.() -> Unit) =
        runBlocking { app.dataStore.updateData { it.toBuilder().apply(f).build() } }

    private fun stored() = runBlocking { app.dataStore.data.first() }

    /**
     * takeIf { it != false } lets a Boolean check pass through: false keeps waiting and true is
     * returned. Idling 50 ms each round lets main-thread work move on between checks.
     */
    private fun <T : Any> until(get: () -> T?): T {
        var v: T? = null
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(50, MILLISECONDS)
            v = get()?.takeIf { it != false }
            v != null
        }
        return v!!
    }

    private fun onLogin() = compose.onAllNodesWithText("登录").fetchSemanticsNodes().isNotEmpty()

    /**
     * Depth-first search of the view tree for the first CapacitorWrapView, null when there is
     * none.
     */
    private fun wrap(v: View = compose.activity.window.decorView): CapacitorWrapView? =
        v as? CapacitorWrapView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { wrap(it) }

    // Logs in with the password through UserLogin, which opens "Main".
    private fun toMain(): CapacitorWrapView {
        until { onLogin() }
        compose.onNode(hasSetTextAction()).performTextInput("admin123")
        compose.onNodeWithText("登录").performClick()
        // Waits until the wrap has built its bridge and keeps the bridge's WebView in web.
        return until { wrap()?.takeIf { it.bridge != null } }.also { web = it.bridge!!.webView }
    }

    /**
     * Waits until the view model's toast data holds a toast with this message and type.
     */
    private fun toasted(message: String, type: ToastType) = until { vm.toast.data().any { it.message == message && it.type == type } }

    // The page's buttons, as its script posts them to window.androidBridge, and its links.
    private val html by lazy {
        val c = URL(page).openConnection() as HttpURLConnection
        // The page is fetched with the stored session cookie, the same one the app logs in with.
        c.setRequestProperty("Cookie", stored().cookie)
        c.inputStream.reader().readText()
    }
    private val buttons by lazy {
        // Each match yields the button id, plugin or custom, the method name and optional JSON
        // options.
        Regex("""id="(\w+)" onclick="(plugin|custom)\('(\w+)'(?:,(.*?))?\)"""").findAll(html).associate {
            val (id, kind, name, options) = it.destructured
            // Example: plugin('toast',{...}) becomes
            // {"pluginId":"NativeApp","methodName":"toast","options":{...}}, and custom('x')
            // becomes {"custom":"x","options":{}}.
            val m = if (kind == "plugin") JSONObject().put("pluginId", "NativeApp").put("methodName", name) else JSONObject().put("custom", name)
            id to m.put("options", JSONObject(options.ifEmpty { "{}" })).toString()
        }
    }

    /**
     * The href is relative, so it is appended to the page url.
     */
    private fun link(id: String) = page + Regex("""id="$id" href="([^"]+)"""").find(html)!!.groupValues[1]

    private fun send(button: String): String {
        // A fresh id per call lets answer() tell its own reply apart from earlier ones.
        val id = "c${++ids}"
        (shadowOf(web).getJavascriptInterface("androidBridge") as Bridge).postMessage(JSONObject(buttons[button]!!).put("callbackId", id).toString())
        return id
    }

    // The bridge's answer to the page: Capacitor.fromNative({callbackId, success, data|error}).
    private fun answer(id: String): JSONObject = until {
        // Example: "Capacitor.fromNative({...})" yields the {...} between "fromNative(" and the
        // last ")"; a script without fromNative gives an empty string and null, and a reply for
        // another id also gives null, so waiting goes on.
        shadowOf(web).lastEvaluatedJavascript?.substringAfter("fromNative(", "")?.removeSuffix(")")
            ?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }?.takeIf { it.getString("callbackId") == id }
    }

    private fun press(button: String) = answer(send(button))

    private fun opened(): String {
        // Opening a file starts a VIEW intent on a content uri.
        val intent = until { shadowOf(compose.activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data!!.scheme)
        // Reading through the content resolver shows the provider really serves the saved file.
        return app.contentResolver.openInputStream(intent.data!!)!!.reader().readText()
    }

    /**
     * The least a request needs for the client to treat it as a main-frame GET.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Reports a connection-refused error for url, as the WebView does when a load fails.
     */
    private fun loadFails(url: String) = shadowOf(web).webViewClient.onReceivedError(web, request(url), object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_CONNECT
        override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
    })

    @Test
    fun mainPageLoadsWithCookiesShowsErrorsAndGoesBack() {
        val wrap = toMain()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // Cookies are compared as sets, so order and spacing around ';' do not matter.
        val cookies = { s: String? -> s.orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }.toSet() }
        assertTrue(stored().cookie.contains(StubServer.SESSION_COOKIE))
        assertEquals(cookies(stored().cookie), cookies(CookieManager.getInstance().getCookie(page)))
        val client = shadowOf(web).webViewClient
        // Starting a load sets waiting, and finishing clears it.
        client.onPageStarted(web, page, null as Bitmap?)
        assertTrue(until { vm.waiting })
        client.onPageFinished(web, page)
        until { !vm.waiting }

        // Only the page's own url shows the error page; 重试 hides it and reloads.
        loadFails(page + "app.js")
        // An error on a subresource shows no error page.
        compose.onNodeWithText("重试").assertDoesNotExist()
        loadFails(page)
        compose.onNodeWithText("异常:${page}加载失败").assertExists()
        compose.onNodeWithText("重试").performClick()
        // One reload shows that 重试 reloaded the page.
        until { shadowOf(web).reloadInvocations == 1 }
        compose.onNodeWithText("重试").assertDoesNotExist()

        // Back goes back in the page history.
        shadowOf(web).pushEntryToHistory(page)
        shadowOf(web).pushEntryToHistory(page + "#/todo")
        // Telling the client the history changed lets back be handled by the page.
        client.doUpdateVisitedHistory(web, page + "#/todo", false)
        compose.waitForIdle()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        // Back went to the WebView's history instead of leaving the screen.
        assertEquals(1, shadowOf(web).goBackInvocations)

        // A new intent reaches the page; the keyboard pads the view while a field has focus.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, Intent(Intent.ACTION_VIEW, Uri.parse("app://open?id=7")))
        // The new intent reaches the page as an appNewIntent script carrying its url.
        until { shadowOf(web).lastEvaluatedJavascript.run { contains("appNewIntent") && contains("open?id=7") } }
        wrap.keyboardChange(true, 600)
        // Answering the script's check with "true" reports a focused field, so the view is padded
        // by the keyboard's 600.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertEquals(600, wrap.paddingBottom)
        wrap.keyboardChange(false, 0)
        assertEquals(0, wrap.paddingBottom)

        // A first bridge without a url of its own takes the default server url.
        val other = CapacitorWrapView(compose.activity, dispatchGotoLogin = {}, dispatchToast = {}, downloadEvent = wrap.downloadEvent,
            webEvent = wrap.webEvent, urlOverrideDownload = wrap.urlOverrideDownload)
        // An empty url falls back to the default server url, and the bridge is built.
        assertTrue(other.initBridge("") && other.bridge != null)
    }

    @Test
    fun downloadLinksAreSavedAndOpened() {
        toMain()
        val client = shadowOf(web).webViewClient
        // true shows the client took over the link instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, link("saveLink")))
        assertEquals(String(server.attachments["report.pdf"]!!), opened())
        assertTrue(File(compose.activity.getExternalFilesDir("downloadFile"), "report.pdf").exists())
        // Binding port 0 and closing the socket right away gives a port nothing listens on, so the
        // save fails.
        val closed = ServerSocket(0).use { it.localPort }
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1:$closed/files/report.pdf?operate=download")
        toasted("保存文件失败", ToastType.ERROR)

        // Other file links: IFileDownload downloads (the name from Content-Disposition) and opens.
        assertTrue(client.shouldOverrideUrlLoading(web, link("fileLink")))
        assertEquals("notes of the day\n", opened())
        client.shouldOverrideUrlLoading(web, page + "files/missing.txt")
        toasted("文件下载失败", ToastType.ERROR)
        // With activities checked, a VIEW intent that nothing resolves fails to start, which is
        // the 文件打开失败 case.
        shadowOf(app).checkActivities(true)
        client.shouldOverrideUrlLoading(web, link("fileLink"))
        toasted("文件打开失败", ToastType.ERROR)
    }

    @Test
    fun pageCallsEveryNativeMethod() {
        toMain()
        val const = press("getConst").getJSONObject("data")
        // getConst answers with the app name and whether the biometric setting is shown.
        assertEquals("phoenix" to true, const.getString("app") to const.getBoolean("showBiometricSetting"))

        store { setAllowBiometricAuth(true) }
        assertTrue(press("closeBiometric").getJSONObject("data").getBoolean("result"))
        // closeBiometric clears the stored flag, which hasBiometric then reports.
        until { !stored().allowBiometricAuth }
        assertFalse(press("hasBiometric").getJSONObject("data").getBoolean("open"))
        biometric.setCanAuthenticate(false)
        val noDevice = press("openBiometric").getJSONObject("error")
        // With no usable biometric hardware openBiometric fails with code -999.
        assertEquals("-999" to "设备指纹认证不可用", noDevice.getString("code") to noDevice.getString("message"))
        biometric.setCanAuthenticate(true)
        val call = send("openBiometric")
        // The answer comes only after the prompt, so the call is sent first and the prompt waited
        // for.
        until { ShadowBiometricPrompt.getCurrentPrompt() }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertTrue(answer(call).getJSONObject("data").getBoolean("result"))
        until { stored().allowBiometricAuth }
        assertTrue(press("hasBiometric").getJSONObject("data").getBoolean("open"))

        assertTrue(press("toast").getBoolean("success"))
        toasted("来自网页的消息", ToastType.SUCCESS)
        assertTrue(press("DispatchToast").getBoolean("success"))
        toasted("网页提示", ToastType.INFO)

        val noUrl = press("downloadNoUrl").getJSONObject("error")
        // download without a url fails with code -98.
        assertEquals("-98" to "url必填", noUrl.getString("code") to noUrl.getString("message"))
        assertTrue(press("downloadFile").getJSONObject("data").getBoolean("result"))
        assertEquals("notes of the day\n", opened())

        // The saved theme recolours primary: the privacy notice, shown until agreed, links 《隐私政策》 in it.
        store { setPrivacy(false) }
        // Clearing privacy brings back the notice; before any saved theme its link has the default
        // primary colour.
        assertEquals(listOf(Color(0xFF54A9DF)), until { linkColours().ifEmpty { null } })
        assertTrue(press("saveTheme").getBoolean("success"))
        until { linkColours() == listOf(Color(0xFF8E24AA)) }
    }

    /**
     * Collects the colour of every link annotation in the texts that contain 《隐私政策》.
     */
    private fun linkColours() = compose.onAllNodesWithText("《隐私政策》", substring = true).fetchSemanticsNodes()
        .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
        .flatMap { t -> t.getLinkAnnotations(0, t.length).map { (it.item as LinkAnnotation.Url).styles!!.style!!.color } }

    @Test
    fun pageSendsUserToLogin() {
        toMain()
        assertTrue(press("gotoLogin").getBoolean("success"))
        until { onLogin() }
        // gotoLogin clears both the ticket and the logon info.
        assertTrue(stored().ticket.isEmpty() && stored().logonInfo.isEmpty())
        toMain()
        assertTrue(press("dispatchGotoLogin").getBoolean("success"))
        // dispatchGotoLogin also removes the wrap view, so no bridge remains.
        until { onLogin() && wrap() == null }
    }

    @Test
    fun returnToForegroundOnMainChecksTheFingerprint() {
        toMain()
        // The app goes to the background and comes back: the process lifecycle starts again.
        val foreground = {
            compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        }
        biometric.setCanAuthenticate(true)
        // With the biometric flag on, coming back to the foreground asks for the fingerprint.
        store { setAllowBiometricAuth(true) }
        foreground()
        until { ShadowBiometricPrompt.getCurrentPrompt() }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        ShadowLooper.idleMainLooper(500, MILLISECONDS)
        // A successful check keeps the user on Main with the ticket kept.
        assertTrue(wrap() != null && stored().ticket.isNotEmpty())

        foreground()
        until { ShadowBiometricPrompt.getCurrentPrompt() }
        // A lockout error is shown as a toast, sends the user to login and clears the ticket while
        // keeping the logon info.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "尝试次数过多")
        toasted("指纹认证失败:尝试次数过多", ToastType.ERROR)
        until { onLogin() }
        assertTrue(stored().ticket.isEmpty() && stored().logonInfo.isNotEmpty())

        // Touch in the logon info: the check runs even without the biometric flag; this device has none.
        toMain()
        // The touch flag in the logon info makes the check run even with the biometric flag off.
        val touch = JSONObject(stored().logonInfo).put("touch", true).toString()
        store { setAllowBiometricAuth(false).setLogonInfo(touch) }
        biometric.setCanAuthenticate(false)
        foreground()
        toasted("设备指纹认证不可用", ToastType.ERROR)
        until { onLogin() }
        // A device without biometrics ends in login with both the ticket and the logon info
        // cleared.
        assertTrue(stored().ticket.isEmpty() && stored().logonInfo.isEmpty())
    }
}
