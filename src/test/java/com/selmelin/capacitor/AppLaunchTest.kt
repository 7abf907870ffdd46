/*
 * Launches MainActivity with the data store reset to its default before each test and checks the
 * start sequence: a splash, then ConfigDesc under the privacy dialog, or the login screen when a
 * config is already stored. stored() reads the current store value, blocking, and shows() tells
 * whether any node has the given text.
 */
package com.selmelin.capacitor

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evvirio.common.dataStore
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private fun stored() = runBlocking { app.dataStore.data.first() }

    @Before
    fun reset() = runBlocking {
        app.dataStore.updateData { LiveBOSDataStore.getDefaultInstance() }
        // runBlocking returns its last value, so ending with Unit gives the method the Unit (void)
        // return JUnit expects, not updateData's result.
        Unit
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun splashThenConfigDescAndAgreeingStoresPrivacy() {
        // With the clock stopped, the 500 ms splash can be stepped through by hand.
        rule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java)
        // The splash holds for 500 ms, the privacy dialog over it.
        rule.mainClock.advanceTimeBy(400)
        // At 400 ms the dialog is up but the splash still covers ConfigDesc; by 600 ms it has
        // passed.
        assertTrue(shows("確定"))
        assertFalse(shows("扫描二维码"))
        rule.mainClock.advanceTimeBy(200)
        assertTrue(shows("扫描二维码"))
        rule.onNodeWithText("確定").performClick()
        // Agreeing is saved asynchronously, so the test polls the store for it.
        rule.waitUntil(5_000) { stored().privacy }
        rule.mainClock.advanceTimeBy(100)
        assertFalse(shows("確定"))
    }

    @Test
    fun storedConfigOpensLoginAndCancelHidesDialogUntilNextStart() {
        // appName from the stored config is shown on the login screen.
        runBlocking { app.dataStore.updateData { it.toBuilder().setConfig("""{"appName":"AppX"}""").build() } }
        val first = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(5_000) { shows("扫码授权登录") }
        assertTrue(shows("AppX"))
        rule.onNodeWithText("取消").performClick()
        rule.waitForIdle()
        assertFalse(shows("取消"))
        // Cancelling does not store agreement, which is why the dialog comes back on the next
        // launch.
        assertFalse(stored().privacy)
        first.close()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(5_000) { shows("扫码授权登录") }
        assertTrue(shows("取消"))
    }
}
