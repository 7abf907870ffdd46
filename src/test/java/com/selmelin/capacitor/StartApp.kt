/*
 * Launches MainActivity, steps the stopped compose clock past the splash, checks that ConfigDesc
 * and the privacy dialog are both up, and saves a natively drawn screenshot of a 320 by 760 dp
 * xhdpi screen as a PNG.
 */
package com.selmelin.capacitor

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (not part of the test run): launches MainActivity as Android does, runs past
 * the 500 ms splash to ConfigDesc behind the privacy dialog, and writes the screen, every window
 * drawn, to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h760dp-xhdpi")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        rule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java)
        // 1000 ms is well past the 500 ms splash.
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("扫描二维码").assertExists()
        rule.onNodeWithText("確定").assertExists()
        // The uiAutomation screenshot takes in every window, so the dialog is captured over the
        // screen.
        val shot = InstrumentationRegistry.getInstrumentation().uiAutomation.takeScreenshot()
        val file = File("target/start.png").absoluteFile
        // Creates target if it does not exist yet.
        file.parentFile.mkdirs()
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
