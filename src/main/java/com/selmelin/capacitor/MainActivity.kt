/*
 * Hosts the Compose UI and relays two kinds of events to registered listeners: new intents and
 * soft-keyboard open/close with height. onCreate lets content draw behind the system bars and
 * hooks an insets listener on the root view that calls dispatchKeyboardHeight. It then asks for
 * notification permission when notifications are off and sets light navigation bar styling before
 * setting the content. tempKeyboardHeight is the shared state that decides whether a keyboard
 * change is reported. The callback lists are filled through the register and unregister methods
 * and emptied in onDestroy.
 */
package com.selmelin.capacitor

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class MainActivity : AppCompatActivity() {
    /**
     * Window root taken from the content frame; it stays null until onCreate, and until then
     * dispatchKeyboardHeight does nothing.
     */
    private var rootView: View? = null
    private val newIntentCBList: MutableList<NewIntentCallback> = mutableListOf()
    private val keyboardCBList: MutableList<KeyboardCallback> = mutableListOf()
    /**
     * Last keyboard height reported to listeners, where 0 means closed; it keeps repeated insets
     * passes from reporting the same state again.
     */
    private var tempKeyboardHeight = 0



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With false the app handles insets itself, so IME insets reach the listener below instead
        // of being applied as padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        rootView =
            (window.decorView.findViewById<View>(android.R.id.content) as FrameLayout).rootView
        rootView?.let { root ->
                ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
                    this@MainActivity.dispatchKeyboardHeight()//调度键盘高度
                    // Insets are passed on unchanged; the listener only watches them.
                    insets
                }
            }
        //设备通知权限
        val notificationSwitch = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!notificationSwitch){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 posting notifications is a runtime permission, so it is requested
                // directly.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1000);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 to 32 there is no runtime permission, so the dialog offers the app's
                // notification settings page; below 26 nothing is asked.
                AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否允许打开通知权限?")
                    .setPositiveButton("允许") { di, view ->
                        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.packageName)
                        startActivity(intent)
                    }
                    .setNegativeButton("取消") { di, view ->
                        di.dismiss()
                    }
                    .create()
                    .show()
            }
        }
        //修改底导航颜色
        setNavigationBarColor()


        setContent {
            MainContent()
        }
    }

    /**
     *  修改底导航颜色
     */
    private fun setNavigationBarColor() {
        val decorView: View = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0+
            val insetsController = WindowCompat.getInsetsController(window, decorView);
            // A light navigation bar means dark icons on a light background.
            insetsController.isAppearanceLightNavigationBars = true
        } else {
            // android 8.0以下   浅色导航栏
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }

    /**
     * 分发键盘高度
     */
    fun dispatchKeyboardHeight() {
        rootView?.let {root->
            root.postDelayed({
                ViewCompat.getRootWindowInsets(root)
                    .takeIf { it?.isVisible(WindowInsetsCompat.Type.ime()) == true }
                    ?.let { insets ->
                        val keyboardHeight = ViewCompat.getRootWindowInsets(root)
                            ?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
                        //打开键盘
                        if (keyboardHeight != tempKeyboardHeight && keyboardHeight != 0) {
                            tempKeyboardHeight = keyboardHeight
                            keyboardCBList.forEach {
                                it.keyboardChange( true, keyboardHeight)
                            }
                        } else if (keyboardHeight == 0) {
                            //关闭键盘
                            tempKeyboardHeight = 0
                            keyboardCBList.forEach {
                                it.keyboardChange(false, 0)
                            }
                        }
                    } ?: run {
                    //关闭键盘
                    if (tempKeyboardHeight != 0) {
                        tempKeyboardHeight = 0
                        keyboardCBList.forEach {
                            it.keyboardChange(false, 0)
                        }
                    }
                }
            }, 0)
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Each registered callback receives the intent, in registration order.
        newIntentCBList.forEach {
            it.callback(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping all listeners keeps callbacks from outliving this activity instance.
        newIntentCBList.clear()
        keyboardCBList.clear()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }



    /**
     * 注册消息回调处理
     */
    fun registerNewIntentCallback(cb : NewIntentCallback) {
        // Duplicates are allowed; a callback added twice is called twice.
        newIntentCBList.add(cb)
    }
    /**
     * 注册键盘监听
     */
    fun registerKeyboardCallback(cb : KeyboardCallback) {
        keyboardCBList.add(cb)
    }
    /**
     * 注销消息回调处理
     */
    fun unRegisterNewIntentCallback(cb : NewIntentCallback) {
        // MutableList.remove drops only the first matching entry.
        newIntentCBList.remove(cb)
    }
    /**
     * 注销键盘监听
     */
    fun unRegisterKeyboardCallback(cb : KeyboardCallback) {
        keyboardCBList.remove(cb)
    }

}
