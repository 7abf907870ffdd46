/*
 * Drives the account flows end to end under Robolectric: scanning a config QR payload, logging in
 * with each password scheme the server can ask for, refused logins, ticket auto-login, update
 * checks and session timeout. Each test starts from a default data store and a fresh StubServer on
 * a free port, and the shared HTTP client is pointed at that server. All view models share one
 * GlobalViewModel, through which stored config, ticket and toasts are read back. Most tests call
 * configure first, so the stored config points at the stub.
 */
package com.evvirio.common

import android.app.DownloadManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import com.evvirio.common.http.LBDataService
import com.evvirio.common.vm.BaseViewModel
import com.evvirio.common.vm.ConfigDescViewModel
import com.evvirio.common.vm.GlobalViewModel
import com.evvirio.common.vm.UserLoginViewModel
import com.selmelin.capacitor.MainActivity
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The account jobs through the app's view models and screens, against the server stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    // A standard test dispatcher resumes the screens' coroutines on the main thread, as the app's own does.
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * The application whose dataStore setUp resets and every view model uses.
     */
    private val app = LiveBosApplication.app
    /**
     * One GlobalViewModel per test instance, shared by every view model joined below, so toasts
     * and config are read back from one place.
     */
    private val global by lazy { GlobalViewModel(app) }
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Resets the store to its default before each test, so nothing stored by an earlier test
        // carries over.
        runBlocking { app.dataStore.updateData { LiveBOSDataStore.getDefaultInstance() } }
        // Pins ANDROID_ID, so every run sees the same device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Port 0 asks for any free port; baseUrl then gives the address the client is pointed at.
        server = StubServer.start(0)
        // Points the shared HTTP client at this test's stub before any view model makes a request.
        LBDataService.Http.setHttpUrl(server.baseUrl(), "")
    }

    @After
    fun tearDown() = server.stop()

    // The screens hand their ProviderData to the view model through initProviderData.
    private fun <T : BaseViewModel> T.joined() = apply { navContext = ProviderData(NavHostController(app), global) }
    /**
     * The toast messages as a list, which the tests compare in whole.
     */
    private fun toasts() = global.toast.data().map { it.message }
    /**
     * Scans a payload for admin with an empty scheme and ignores the login callback. This leaves a
     * stored config that points at the stub.
     */
    private suspend fun configure() = ConfigDescViewModel(app).joined().doScanConfig(ScanResult(server.qrPayload("admin", ""))) {}
    /**
     * Sets the password, then returns doLogin's result without passing a main-page callback.
     */
    private suspend fun UserLoginViewModel.login(password: String): Boolean { pwd = password; return doLogin(app) }

    @Test
    fun scannedPayloadStoresTheConfigAndOpensLogin() = runBlocking {
        val model = ConfigDescViewModel(app).joined()
        var logins = 0
        // A valid payload stores url, scheme and user, and calls the login callback once.
        model.doScanConfig(ScanResult(server.qrPayload("admin", "s1"))) { logins++ }
        val config = global.config.first()
        // The url is the stub's own, because qrPayload embeds its base URL. The user entry is JSON
        // text, so it is parsed again to read userName.
        assertEquals(listOf(server.baseUrl(), "s1", "管理员"), listOf(config["url"], config["scheme"], config["user"].asLBJson()["userName"]))
        // This and the next two payloads each fail with their own toast and never reach the
        // callback: an empty payload, JSON with no url, and a payload whose check fails.
        model.doScanConfig(ScanResult("")) { logins++ }
        model.doScanConfig(ScanResult("""{"u":"1001"}""")) { logins++ }
        // Prefixing the v value with x keeps the JSON valid but makes its verification fail.
        model.doScanConfig(ScanResult(server.qrPayload("admin", "").replace("\"v\":\"", "\"v\":\"x"))) { logins++ }
        // Of four scans, only the first, valid one counted.
        assertEquals(1, logins)
        assertEquals(listOf("配置失败:二维码为空", "配置失败:缺失URL地址", "配置失败:校验失败"), toasts())
    }

    @Test
    fun passwordIsSentAsTheLogonInfoSays() = runBlocking {
        configure()
        val model = UserLoginViewModel(app).joined()
        // Six server settings: default, custom login with encryptLevel 1, encryptType 1 with an
        // HMAC key, encryptTypes 2 and 3, and encryptLevel 1 alone.
        val settings = listOf<StubServer.() -> Unit>({}, { isCustomLogin = true; encryptLevel = 1 },
            { encryptType = 1; hmacKey = "k1" }, { encryptType = 2 }, { encryptType = 3 }, { encryptLevel = 1 })
        settings.forEachIndexed { i, set ->
            server.apply { encryptType = 0; encryptLevel = 0; hmacKey = ""; isCustomLogin = false }.set()
            var main = 0
            // Set each round rather than once, so every setting starts from the same form.
            model.pwd = "admin123"
            model.doLogin(app) { main++ }
            // The message names the failing setting by its index.
            assertEquals("setting $i", 1, main)
        }
        // No toast at all, so no setting produced an error message.
        assertEquals(emptyList<String>(), toasts())
    }

    @Test
    fun refusedLoginsToastAndResetTheForm() = runBlocking {
        configure()
        val model = UserLoginViewModel(app).joined()
        // An empty password is refused with the first toast.
        assertFalse(model.login(""))
        model.code = "1234"
        // Kept so the test can show that a refused login changes the code image URL.
        val codeUrl = model.codeUrl
        // A wrong password gives the second toast and clears both pwd and the entered code.
        assertFalse(model.login("wrong"))
        assertEquals(listOf("请输入密码", "用户名或密码错误"), toasts())
        assertEquals(listOf("", ""), listOf(model.pwd, model.code))
        // A new codeUrl means a fresh code image is requested for the next try.
        assertNotEquals(codeUrl, model.codeUrl)
        // With needValCode the code shown in the image (LoginImg, loaded through the app's client) is sent.
        server.needValCode = true
        // Fetching the image makes the stub issue a code, which lastValCode then reports.
        LBDataService.Http.post(model.codeUrl)
        model.code = server.lastValCode()
        assertTrue(model.login("admin123"))
    }

    @Test
    fun registeredTicketLogsInUntilRefused() = runBlocking {
        configure()
        // A password login stores a ticket with a non-empty certificate.
        assertTrue(UserLoginViewModel(app).joined().login("admin123"))
        assertTrue(global.ticketInfo.first()["certificate"].asString().isNotEmpty())
        // A new model relies only on the stored ticket. Its autoLogin reaching main once shows
        // that the ticket alone logs in.
        val model = UserLoginViewModel(app).joined()
        var main = 0
        model.autoLogin { main++ }
        assertEquals(1, main)
        // After the stub revokes tickets, the same call fails: main stays at 1, the model's
        // autoLogin flag turns false, and the ticket failure toast is the only toast.
        server.revokeTickets()
        model.autoLogin { main++ }
        assertEquals(1, main)
        assertFalse(model.autoLogin)
        assertEquals(listOf("ticket验证失败"), toasts())
    }

    @Test
    fun updateIsOfferedForAHigherVersionAndItsApkQueued() {
        // A second stub on the fixed port 18080 serves the update. The finally block stops it even
        // if an assertion fails, so the port is free for later tests.
        val update = StubServer.start(18080)
        try {
            val model = UserLoginViewModel(app).joined()
            runBlocking { model.checkForUpdate() }
            // With the stub's default versionCode, no dialog is offered. Raising it to 2 makes the
            // offered version higher.
            assertFalse(model.updateDialog)
            update.versionCode = 2
            runBlocking { model.checkForUpdate() }
            assertTrue(model.updateDialog)
            assertEquals(update.versionDesc, model.updateMessage)
            model.downloadUpdateApk()
            // The queued request is read back from Robolectric's DownloadManager shadow. Its uri
            // is the update URL plus app-2.apk, where the 2 is the versionCode.
            val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
            assertEquals("${update.updateUrl()}/app-2.apk", shadowOf(downloads.getRequest(0)).uri.toString())
        } finally {
            update.stop()
        }
    }

    @Test
    fun timedOutSessionLandsOnUserLogin() {
        runBlocking {
            configure()
            assertTrue(UserLoginViewModel(app).joined().login("admin123"))
            // privacy is stored as true before the activity starts, so the launch reads it from
            // the store.
            app.dataStore.updateData { it.toBuilder().setPrivacy(true).build() }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            fun View.web(): Boolean = this is WebView || this is ViewGroup && (0 until childCount).any { getChildAt(it).web() }
            // onActivity runs the block before returning, so main is set by the time onMain reads
            // it.
            fun onMain(): Boolean { var main = false; scenario.onActivity { main = it.window.decorView.web() }; return main }
            // The stored ticket logs in and the app opens "Main" (the server's page in a WebView).
            compose.waitUntil(10_000) { onMain() }
            // Tickets are revoked and sessions expired, so the stored ticket cannot log in again
            // and the live session is gone.
            server.revokeTickets()
            server.expireAllSessions()
            // Any request through the shared client now meets the expired session.
            runBlocking { LBDataService.Http.post("/plugins/app/apnConfigure.page") }
            // Passes only once the WebView is gone and a node with the login text shows.
            compose.waitUntil(10_000) { !onMain() && compose.onAllNodesWithText("登录").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
