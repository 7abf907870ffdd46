/*
 * Robolectric tests that drive MainActivity's QR scan screen through Compose. They tap labelled
 * nodes, answer the camera permission prompt by hand and return PNG files from the image picker. A
 * rule chain starts a StubServer and writes a fresh data store before the compose rule launches
 * the activity, so any stored config can point at server.baseUrl(). Tests marked SignedIn also
 * start with a stored config and ticket, the camera granted and a biometric manager that cannot
 * authenticate. Each test checks the visible texts and then the stored proto: config JSON, ticket
 * and biometric flag.
 */
package com.selmelin.scancamera

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.provider.Settings
import androidx.camera.view.PreviewView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evvirio.common.LiveBosApplication
import com.evvirio.common.asLBJson
import com.evvirio.common.dataStore
import com.evvirio.common.path
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.maning.mlkitscanner.scan.camera.CameraManager
import com.selmelin.capacitor.MainActivity
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import stubserver.StubServer
import java.io.File

/** The app starts with a config for user 1001, a ticket, biometric login on and the camera granted. */
@Retention(AnnotationRetention.RUNTIME)
annotation class SignedIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp") // a phone's screen: the login form's scan button is below 470dp
class ScanJobsTest {
    private val app get() = LiveBosApplication.app
    /**
     * lateinit: assigned in setup before the activity launches, and stopped in setup's finally
     * block after the test body, whether it passes or fails.
     */
    private lateinit var server: StubServer
    // Effects resume on the test's main thread, as they do on the app's main dispatcher (the default
    // unconfined one resumes them on the IO thread that answered, and navigation then fails).
    @OptIn(ExperimentalTestApi::class)
    private val composeRule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    /**
     * A getter, so each use reads the activity the rule launched rather than a value captured
     * before launch.
     */
    private val activity get() = composeRule.activity

    // Runs before the rule launches MainActivity: a fresh server and store (privacy agreed).
    private val setup = TestRule { base, d ->
        object : Statement() {
            override fun evaluate() {
                // A new server for every test, so a user added by one test never reaches another;
                // it must start before the store is built because the SignedIn config embeds its
                // baseUrl.
                server = StubServer.start(0)
                val store = LiveBOSDataStore.newBuilder().setPrivacy(true)
                // d describes the running test method; this lookup sees SignedIn only because the
                // annotation has RUNTIME retention.
                if (d.getAnnotation(SignedIn::class.java) != null) {
                    // uid 1001 is the value rescanOnLoginReplacesConfigAndClearsTicket expects to
                    // be replaced by 1002.
                    store.setConfig("""{"url":"${server.baseUrl()}","appName":"旧","user":{"uid":"1001","userId":"admin"}}""")
                        .setTicket("""{"ticket":"t1"}""").setAllowBiometricAuth(true)
                    // Granted before launch, so the SignedIn test sees the camera start without
                    // any permission prompt being answered.
                    shadowOf(app).grantPermissions(CAMERA)
                    // No fingerprint on this device: the check on entry fails and the form shows.
                    Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
                }
                // Written before base.evaluate, and composeRule is inner to setup in the chain, so
                // MainActivity finds this store on its very first start.
                runBlocking { app.dataStore.updateData { store.build() } }
                try { base.evaluate() } finally { server.stop() }
            }
        }
    }

    /**
     * Order matters: setup is the outer rule, so its server and store exist before composeRule
     * starts the activity, and the server stops only after the activity is done.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(setup).around(composeRule)

    /**
     * Blocks until the store emits and returns that snapshot.
     */
    private fun stored() = runBlocking { app.dataStore.data.first() }

    // The main looper runs only when the test idles it: each check lets the app's posted work run first.
    private fun waitUntil(done: () -> Boolean) = composeRule.waitUntil(10_000) { composeRule.waitForIdle(); done() }

    /**
     * Polls with onAllNodesWithText, which gives an empty list instead of failing while the text
     * is absent; after 10 s, waitUntil throws.
     */
    private fun waitFor(text: String) = waitUntil { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        waitFor(text)
        // onNodeWithText fails if zero nodes or more than one node show the text, so each label
        // tapped must be unique on screen.
        composeRule.onNodeWithText(text).performClick()
        composeRule.waitForIdle()
    }

    private fun camera() = CameraManager.getInstance(activity, activity.findViewById<PreviewView>(R.id.previewView))

    // The QR code of text (none when null) as a PNG file the picker hands back.
    private fun picture(name: String, text: String?): Uri {
        // QRCodeWriter is asked for exactly 300 by 300, so bits[x, y] lines up with the bitmap's
        // pixels one to one.
        val size = 300
        // The white fill makes a null text give a blank image with no code in it.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }?.let { bits ->
            for (x in 0 until size) for (y in 0 until size) if (bits[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        }
        val file = File(app.cacheDir, name)
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    // 相册 asks the system picker for an image; the picker answers with the uri.
    private fun pick(uri: Uri) {
        tap("相册")
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", request.action to request.type)
        // Delivers RESULT_OK with the uri as data, as a picker would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    }

    // The system permission prompt answers the camera request.
    private fun answerCamera(granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // Only CAMERA may be asked for in this request.
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        // Updates the shadow's grant state as well, so a later permission check agrees with the
        // answer given.
        if (granted) shadowOf(app).grantPermissions(CAMERA) else shadowOf(app).denyPermissions(CAMERA)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Robolectric does not answer permission requests itself, so the result is passed straight
        // to the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        composeRule.waitForIdle()
    }

    @Test
    fun pictureWithPayloadConfiguresAndOpensLogin() {
        tap("扫描二维码")
        // The camera stays off until permission is granted.
        assertFalse(camera().isStarted)
        tap("去授权")
        answerCamera(true)
        waitUntil { camera().isStarted }
        pick(picture("ok.png", server.qrPayload("admin", "")))
        waitFor("扫码授权登录")
        composeRule.onNodeWithText("相册").assertDoesNotExist()
        val config = stored().config.asLBJson()
        assertEquals(server.baseUrl() to "1001", config["url"] to config.path("user.uid"))
    }

    @Test
    fun pictureWithoutCodeToastsNoData() {
        tap("扫描二维码")
        tap("去授权")
        answerCamera(false)
        tap("去设置")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        assertFalse(camera().isStarted)

        pick(picture("blank.png", null))
        tap("无数据解析") // a tap closes the toast
        // Waits for the first toast to close, so the next waitFor can only pass on a new toast.
        waitUntil { composeRule.onAllNodesWithText("无数据解析").fetchSemanticsNodes().isEmpty() }
        // Named .png but holding text, so decoding fails on the content itself.
        val unreadable = File(app.cacheDir, "note.png").apply { writeText("not a picture") }
        pick(Uri.fromFile(unreadable))
        waitFor("无数据解析")
        composeRule.onNodeWithText("相册").assertExists()
        assertEquals("", stored().config)
    }

    @Test
    @SignedIn
    fun rescanOnLoginReplacesConfigAndClearsTicket() {
        server.addUser("1002", "zhang", "张三", "pw1002")
        tap("扫码授权登录")
        waitUntil { camera().isStarted }
        pick(picture("other.png", server.qrPayload("zhang", "")))
        // The store is written asynchronously, so the test polls until the new uid appears.
        waitUntil { stored().config.asLBJson().path("user.uid") == "1002" }
        val store = stored()
        assertEquals("" to false, store.ticket to store.allowBiometricAuth)
        composeRule.onNodeWithText("相册").assertDoesNotExist()
        composeRule.onNodeWithText("扫码授权登录").assertExists()
    }
}
