/*
 * Checks FileChoiceFragment, the bottom sheet for a web page's file input, inside a bare
 * FragmentActivity. Each open() builds a new fragment, installs a click handler that records the
 * choice type and the callback it is handed, prepares it with the page's callback and shows it at
 * once. The choice buttons pass the callback on without answering it, while cancelling, by button
 * or by the dialog itself, answers it with null.
 */
package com.getcapacitor

import android.content.pm.ActivityInfo
import android.net.Uri
import android.webkit.ValueCallback
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.getcapacitor.android.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The bottom sheet for a web page's file input. */
@RunWith(RobolectricTestRunner::class)
class FileChoiceFragmentTest {
    /**
     * Registering the activity with AppTheme first lets the material bottom sheet inflate under
     * Robolectric.
     */
    private val screen: FragmentActivity = ApplicationProvider.getApplicationContext<android.app.Application>().let { app ->
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = FragmentActivity::class.java.name
            packageName = app.packageName
            theme = com.selmelin.capacitor.R.style.AppTheme
        })
        // setup() takes the activity through to resumed, so fragments can be shown in it.
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()!!
    }
    private val answers = mutableListOf<Array<Uri>?>()
    /**
     * Records every answer the page's callback gets, null included.
     */
    private val callback = ValueCallback<Array<Uri>?> { answers += it }
    private val handed = mutableListOf<Pair<String, ValueCallback<Array<Uri>>?>>()

    private fun open() = FileChoiceFragment().apply {
        setOnFileChoiceClickEvent { type, cb, _ -> handed += type to cb }
        prepareEvent(callback, null)
        show(screen.supportFragmentManager, "choice")
        // Runs the show transaction now, so the fragment's view exists before a button is pressed.
        screen.supportFragmentManager.executePendingTransactions()
    }

    private fun FileChoiceFragment.press(id: Int) {
        requireView().findViewById<Button>(id)!!.performClick()
        // Idling runs the dismissal and any callbacks the click queued.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun fileChoicesHandTheCallbackOnAndCancelAnswersNull() {
        val buttons = listOf(R.id.btnFileChoice, R.id.btnPhoto, R.id.btnCamera, R.id.btnCancel)
        val first = open()
        assertTrue(first.dialog is BottomSheetDialog)
        assertEquals(listOf("文件", "相册", "拍照", "取消"), buttons.map { first.requireView().findViewById<Button>(it)!!.text.toString() })
        first.press(R.id.btnFileChoice)
        // Picking a choice dismisses the sheet.
        assertFalse(first.isAdded)
        open().press(R.id.btnPhoto)
        open().press(R.id.btnCamera)
        assertEquals(listOf("fileChoice", "photo", "camera").map { it to callback }, handed)
        assertEquals(0, answers.size)

        open().press(R.id.btnCancel)
        // Cancelling the dialog itself, as a back press or an outside tap would.
        open().dialog!!.cancel()
        ShadowLooper.idleMainLooper()
        // Both cancel paths answer null, and neither hands the callback on, so handed still holds
        // three.
        assertEquals(listOf(null, null), answers)
        assertEquals(3, handed.size)
    }
}
