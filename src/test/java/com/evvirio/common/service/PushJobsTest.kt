/*
 * Drives push handling end to end under Robolectric against a StubServer that keeps sessions and
 * the push tokens posted to it. start seeds the data store with privacy agreed, a config naming
 * the server and the admin user, and a session cookie for that user. deliver hands messages to the
 * app's PushMessageReceiver as broadcasts, and openMain logs in through the compose UI until
 * MainActivity's WebView has loaded a url, which is when notifications can reach the page. The
 * tests cover token registration, notifications forwarded to the page as script, the
 * DeviceDisabled route back to login, and tapping a notification.
 */
package com.evvirio.common.service

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.evvirio.common.DeviceUtils
import com.evvirio.common.LiveBosApplication
import com.evvirio.common.dataStore
import com.evvirio.common.http.LBDataService
import com.evvirio.common.vm.UserLoginViewModel
import com.selmelin.capacitor.CapacitorWrapView
import com.selmelin.capacitor.MainActivity
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import java.io.Serializable
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import stubserver.StubServer

@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    // Composition coroutines resume on the test thread, as on the device's main thread.
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * A getter, so every use reads the current LiveBosApplication.app.
     */
    private val app get() = LiveBosApplication.app
    private lateinit var server: StubServer

    @Before
    fun start() {
        // A device always has one; Robolectric's starts empty.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Port 0 starts the server on any free port; baseUrl() then carries the real one.
        server = StubServer.start(0)
        LBDataService.Http.setHttpUrl(server.baseUrl(), "")
        // The config names the same admin user the session cookie below is opened for, so the
        // stored user and the session agree.
        val config = """{"url":"${server.baseUrl()}","contextPath":"","user":{"uid":"1001","userId":"admin"}}"""
        runBlocking {
            app.dataStore.updateData {
                // Building from the default instance drops anything an earlier test left in the
                // store.
                LiveBOSDataStore.getDefaultInstance().toBuilder().setPrivacy(true).setConfig(config)
                    .setCookie(server.openSession("admin")).build()
            }
        }
    }

    @After
    fun stop() = server.stop()

    /** Delivers a message to the app's receiver as the push service does. */
    private fun deliver(kind: String, message: Serializable) {
        // setPackage keeps the broadcast to this app's own receivers.
        app.sendBroadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.packageName)
            .putExtra(PushMessageReceiver.EXTRA_KIND, kind).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message))
        // The receiver runs on the main looper, so idling it makes delivery finish before the
        // caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The title is fixed; the pairs become the message's extra map, which is what the page later
     * receives alongside the title.
     */
    private fun notification(vararg extra: Pair<String, String>) =
        MiPushMessage().apply { title = "审批"; setExtra(mapOf(*extra)) }

    /** Logs in with the password as the user does; answers the bridge's WebView once "Main" has loaded it. */
    private fun openMain(): WebView {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits for the first editable field, which is where the password is typed.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("admin123")
        compose.onNodeWithText("登录").performClick()
        var webView: WebView? = null
        // The view id is looked up by name at run time.
        val id = app.resources.getIdentifier("webview", "id", app.packageName)
        compose.waitUntil(10_000) {
            scenario.onActivity { webView = it.findViewById(id) }
            // A loaded url on the shadow shows that the bridge has put its page into this WebView.
            webView?.let { shadowOf(it).lastLoadedUrl } != null
        }
        return webView!!
    }

    @Test
    fun registrationAfterLoginPostsTokenAndAFailureNothing() {
        // getApnConfig starts push registration; the resulting token reaches the server some time
        // later.
        runBlocking { UserLoginViewModel(app).getApnConfig() }
        shadowOf(Looper.getMainLooper()).idle()
        // The token is posted off the test thread, so the test polls for it for up to ten seconds.
        compose.waitUntil(10_000) { server.lastPushToken() != null }
        val token = server.lastPushToken()
        assertTrue(token.isNotEmpty())
        // The server keeps tokens by device uuid, so the token must sit under this device's key.
        assertEquals(token, server.pushTokens[DeviceUtils.getUuid(app)])

        server.pushTokens.clear()
        // A register command that failed with ERROR_INVALID_APP, even with a token-like argument,
        // must post nothing.
        deliver(PushMessageReceiver.KIND_COMMAND,
            MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, MiPushClient.ERROR_INVALID_APP, listOf("stale")))
        // There is nothing to wait for when no post is expected, so a fixed pause gives a stray
        // post time to arrive before the check.
        Thread.sleep(500)
        assertTrue(server.pushTokens.isEmpty())
    }

    /** Keeps every script a WebView runs; Robolectric's own shadow keeps only the last. */
    @Implements(WebView::class)
    class ScriptLog : ShadowWebView() {
        /**
         * Every script in the order it ran, so one message can be counted across several
         * evaluations.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // Calling super keeps lastEvaluatedJavascript working for code that reads it.
            super.evaluateJavascript(script, callback)
        }
    }

    @Test
    @Config(shadows = [ScriptLog::class])
    fun notificationReachesThePageWithoutThePushServiceKeys() {
        val webView = openMain()
        // The store's first, empty value is not handed to the page.
        assertFalse(shadowOf(webView).lastEvaluatedJavascript.orEmpty().contains("appReceiveRemoteNotification"))
        // fe_ts and channel_name are push-service keys that must not reach the page; orderId must.
        deliver(PushMessageReceiver.KIND_ARRIVED, notification("orderId" to "42", "fe_ts" to "1", "channel_name" to "c"))
        compose.waitUntil(5_000) {
            shadowOf(webView).lastEvaluatedJavascript.orEmpty().contains("appReceiveRemoteNotification")
        }
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.contains("\"orderId\":\"42\"") && js.contains("\"title\":\"审批\""))
        assertFalse(js, js.contains("fe_ts") || js.contains("channel_name"))

        // After the bridge is rebuilt for another url, a notification reaches the page once.
        val wrap = generateSequence(webView.parent) { it.parent }.filterIsInstance<CapacitorWrapView>().first()
        assertTrue(wrap.initBridge(server.baseUrl() + "/other/"))
        // Cleared after the rebuild, so only scripts run for the next notification are counted.
        val scripts = Shadow.extract<ScriptLog>(webView).scripts.apply { clear() }
        deliver(PushMessageReceiver.KIND_ARRIVED, notification("orderId" to "43"))
        compose.waitUntil(5_000) { scripts.any { it.contains("\"orderId\":\"43\"") } }
        // A further idle lets any second, queued delivery run before the count.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one; a listener left over from the earlier bridge would make it two.
        assertEquals(1, scripts.count { it.contains("\"orderId\":\"43\"") })
    }

    @Test
    fun deviceDisabledNotificationSendsTheAppToLogin() {
        val webView = openMain()
        // A DeviceDisabled notification brings back the login screen instead of being passed to
        // the page.
        deliver(PushMessageReceiver.KIND_ARRIVED, notification("type" to "DeviceDisabled"))
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("扫码授权登录").assertExists()
        // The page never got the notification script.
        assertFalse(shadowOf(webView).lastEvaluatedJavascript.orEmpty().contains("appReceiveRemoteNotification"))
    }

    @Test
    fun tapBringsUpTheLaunchActivity() {
        deliver(PushMessageReceiver.KIND_CLICKED, notification())
        // A tap starts MainActivity from the receiver, outside any activity, which is why the
        // intent must carry FLAG_ACTIVITY_NEW_TASK.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
