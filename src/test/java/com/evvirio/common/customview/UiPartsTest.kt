/*
 * Renders the shared Compose parts under Robolectric with native graphics at xxhdpi, and checks
 * their sizes, colours, text and callbacks. The rule chain registers ComponentActivity in the
 * shadow package manager before the compose rule launches that activity. Colours are read from a
 * bitmap drawn from the node's window. Where animations or toast timers matter, time is stepped by
 * hand.
 */
package com.evvirio.common.customview

import android.app.Application
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.evvirio.common.ui.LBIcons
import com.evvirio.common.ui.LiveBosThemeView
import com.evvirio.lbicon.Icons
import com.evvirio.lbicon.LocalIconColor
import com.evvirio.lbicon.LocalIconSize
import com.evvirio.lbicon.ResourceIcon
import com.selmelin.capacitor.PrivacyAlert
import com.selmelin.capacitor.SpanText
import com.selmelin.capacitor.buildTextSpan
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class UiPartsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Not a rule by itself; it runs inside the chain below, so the activity is registered first.
     */
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Without this entry, the compose rule could not start its ComponentActivity under
        // Robolectric.
        override fun before() = shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name; packageName = app.packageName
        })
    }).around(rule)

    /**
     * Every part is shown inside the app theme, so theme colours such as primary are the real
     * ones.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent { LiveBosThemeView(content) }
    // A node's pixels, drawn from its window's view (captureToImage never gets a frame here).
    private fun SemanticsNodeInteraction.pixels(): Bitmap {
        // The whole window is drawn and then cropped to the node's bounds in root. Fractional
        // bounds are cut down by toInt.
        val node = fetchSemanticsNode()
        val view = (node.root as ViewRootForTest).view
        val all = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val r = node.boundsInRoot
        return Bitmap.createBitmap(all, r.left.toInt(), r.top.toInt(), r.width.toInt(), r.height.toInt())
    }
    /**
     * All distinct ARGB values in the node, for checks that a colour appears somewhere in it.
     */
    private fun SemanticsNodeInteraction.colors(): Set<Int> = pixels().let { b ->
        IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.toSet()
    }
    /**
     * The middle pixel, for solid fills.
     */
    private fun SemanticsNodeInteraction.centre() = pixels().let { it.getPixel(it.width / 2, it.height / 2) }
    /**
     * The theme's primary colour as ARGB, compared against drawn pixels.
     */
    private val primary = Color(0xff54a9df).toArgb()
    // Effects started in a frame run on the next tick, so time passes in steps.
    private fun pass(ms: Long) = repeat((ms / 100).toInt()) { rule.mainClock.advanceTimeBy(100); rule.waitForIdle() }

    @Test
    fun iconsDrawTheNamedVectorInTheirTint() {
        // Each registered icon name must map to a resource named lbsvg_ plus that name, and that
        // resource must load as a vector.
        Icons.forEach { (name, id) ->
            assertEquals("lbsvg_$name", app.resources.getResourceEntryName(id))
            ImageVector.vectorResource(null, app.resources, id)
        }
        show {
            Box(Modifier.testTag("icon")) { ResourceIcon("lb-cmd-return", Color.Red, 30.dp) }
            // An unknown icon name takes no space.
            Box(Modifier.testTag("none")) { ResourceIcon("no-such-icon") }
            // With no explicit colour or size, an icon takes both from these locals.
            CompositionLocalProvider(LocalIconColor provides Color.Blue, LocalIconSize provides 40.dp) {
                Box(Modifier.testTag("back")) { LBIcons.BackIcon() }
            }
        }
        rule.onNodeWithTag("icon").assertWidthIsEqualTo(30.dp)
        assertEquals(Color.Red.toArgb(), rule.onNodeWithTag("icon").centre())
        rule.onNodeWithTag("none").assertWidthIsEqualTo(0.dp)
        rule.onNodeWithTag("back").assertWidthIsEqualTo(40.dp)
        // Checked as one colour among the icon's pixels, not at its centre.
        assertTrue(Color.Blue.toArgb() in rule.onNodeWithTag("back").colors())
    }

    @Test
    fun toastViewShowsEachToastUntilItsTimeOrATap() {
        val toast = Toast()
        // With a manual clock, the toast's 1000 ms timer runs only as the test advances time.
        rule.mainClock.autoAdvance = false
        show { ToastView(toast) }
        runBlocking { toast.showToast("saved", ToastType.ERROR, 1000) }
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("saved").assertExists()
        // ERROR toasts are drawn with this red, and the message is still on screen halfway through
        // its time.
        assertTrue(Color(0xFFE74C3C).toArgb() in rule.onNodeWithText("saved").colors())
        // 1500 ms more, well past the 1000 ms duration, removes the toast and empties the queue.
        pass(1500)
        rule.onNodeWithText("saved").assertDoesNotExist()
        assertEquals(0, toast.count())
        runBlocking { toast.showToast("tap me", duration = Toast.LongTime) }
        rule.waitForIdle()
        rule.mainClock.advanceTimeBy(500)
        // A tap dismisses it early: one second later the LongTime toast is gone.
        rule.onNodeWithText("tap me").performClick()
        // Gone well before its 3 s.
        pass(1000)
        assertEquals(0, toast.count())
    }

    @Test
    fun privacyAlertLinksItsKeywordsAndAnswersItsButtons() {
        val key = SpanText("Terms", Color.Blue, "https://x/terms")
        // Every occurrence of a keyword becomes its own span, and the text between becomes plain
        // spans.
        assertEquals(listOf(SpanText("read "), key, SpanText(" and "), key, SpanText(" now")),
            buildTextSpan("read Terms and Terms now", listOf(key)))
        // Overlaps are skipped; at one start the first keyword wins.
        assertEquals(listOf("ab", "cd"), buildTextSpan("abcd", listOf(SpanText("ab", url = "u"), SpanText("abc"), SpanText("bcd"))).map { it.text })
        // A null keyword list gives the whole text as one plain span.
        assertEquals(listOf(SpanText("plain")), buildTextSpan("plain", null))
        var dismissed = 0
        var agreed = 0
        show { PrivacyAlert("T", "see Terms now", { dismissed++ }, { agreed++ }, listOf(key)) }
        // The link must sit exactly on Terms, at characters 4 to 8 of the shown text.
        val text = rule.onNodeWithText("see Terms now").fetchSemanticsNode().config[SemanticsProperties.Text].first()
        val link = text.getLinkAnnotations(0, text.length).single()
        assertEquals("https://x/terms" to (4 until 9), (link.item as LinkAnnotation.Url).url to (link.start until link.end))
        // Both buttons dismiss: confirm also agrees, so the counts go to 1 and 1; cancel only
        // dismisses, giving 2 and 1.
        rule.onNodeWithText("確定").performClick()
        assertEquals(1 to 1, dismissed to agreed)
        rule.onNodeWithText("取消").performClick()
        assertEquals(2 to 1, dismissed to agreed)
    }

    @Test
    fun customTextFieldEditsItsValue() {
        var value by mutableStateOf("")
        // The field is controlled: value changes only through the callback, and the composable
        // reads the new state.
        show { CustomTextField(value, { value = it }, Modifier.testTag("field"), placeholder = { Text("password") }) }
        rule.onNodeWithText("password").assertExists()
        rule.onNodeWithTag("field").performTextInput("abc")
        assertEquals("abc", value)
        // The placeholder leaves once value is non-empty.
        rule.onNodeWithText("password").assertDoesNotExist()
        rule.onNodeWithText("abc").assertExists()
    }

    @Test
    fun waitingViewShowsTheSpinnerWhileVisible() {
        var visible by mutableStateOf(true)
        var dismissed: Boolean? = null
        show { WaitingView(visible) { dismissed = it } }
        // The spinner is in a popup, which has its own root; index 1 is that popup.
        val popup = rule.onAllNodes(isRoot())
        assertTrue(primary in popup[1].colors())
        // A tap outside the spinner asks to dismiss it.
        val popupView = (popup[1].fetchSemanticsNode().root as ViewRootForTest).view.parent as View
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            popupView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -1f, -1f, 0))
        // The outside tap calls the callback with false.
        assertEquals(false, dismissed)
        visible = false
        rule.waitForIdle()
        // Once hidden, only the main root remains.
        assertEquals(1, popup.fetchSemanticsNodes().size)
    }

    @Test
    fun avatarAndValImageShowWhatTheyLoad() {
        val photo = File(app.cacheDir, "red.png")
        // A 10 by 10 solid red PNG, so the loaded photo's centre is exactly red.
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.Red.toArgb()) }
            .compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        show {
            Column {
                Box(Modifier.testTag("photo")) { Avatar(photo) }
                Box(Modifier.testTag("none")) { Avatar(File(app.cacheDir, "missing.png")) }
                // A missing file URL makes ValImage show its retry text.
                ValImage("file:///missing.png", Modifier.size(100.dp))
            }
        }
        // Loading is asynchronous, so the test waits up to ten seconds for the red pixel.
        rule.waitUntil(10_000) { rule.onNodeWithTag("photo").centre() == Color.Red.toArgb() }
        // A failed photo leaves the placeholder in the theme colour.
        assertEquals(primary, rule.onNodeWithTag("none").centre())
        rule.waitUntil(10_000) { rule.onAllNodesWithText("请点击重试").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun layoutPartsPlaceTheirContent() {
        var clicks = 0
        show {
            // The top bar is 50 dp high, so the content modifier from LBScaffold must start at 50
            // dp.
            LBScaffold(topBar = { Box(Modifier.fillMaxWidth().height(50.dp)) }) { _, modifier ->
                Box(modifier.testTag("content")) {
                    IconTextButton("Go", { clicks++ }, startIcon = { Box(Modifier.size(10.dp).testTag("start")) },
                        layout = IconTextLayout.Vertical)
                    VDivider(Modifier.testTag("divider"))
                }
            }
        }
        rule.onNodeWithTag("content").assertTopPositionInRootIsEqualTo(50.dp)
        // Read from the unmerged tree, where the icon and the text keep their own nodes.
        val icon = rule.onNodeWithTag("start", true).getUnclippedBoundsInRoot()
        val text = rule.onNodeWithText("Go", useUnmergedTree = true).getUnclippedBoundsInRoot()
        // The Vertical layout puts the text 10 dp below the start icon.
        assertEquals(icon.bottom + 10.dp, text.top)
        rule.onNodeWithText("Go").performClick()
        assertEquals(1, clicks)
        // One physical pixel wide.
        assertEquals(1, rule.onNodeWithTag("divider").fetchSemanticsNode().size.width)
        // The divider takes a height of 20 dp here.
        rule.onNodeWithTag("divider").assertHeightIsEqualTo(20.dp)
    }
}
