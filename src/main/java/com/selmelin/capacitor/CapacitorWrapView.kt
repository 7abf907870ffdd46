/*
 * Hosts a Capacitor Bridge inside a FrameLayout and connects its web page to native callbacks.
 * initBridge loads a config with an optional server url, adds plugins, builds the bridge through
 * createBridge, then registers the view with MainActivity for new intents and keyboard changes.
 * createBridge links the page's custom methods, download patterns, safe area and events to the
 * constructor callbacks. Downloads go through downloadFile to LBDataService and report back
 * through DownloadEvent. Every forwarding method does nothing until initBridge has built a bridge,
 * and the context must be a MainActivity.
 */
package com.selmelin.capacitor

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.webkit.WebSettings
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.evvirio.common.http.LBDataService
import com.getcapacitor.Bridge
import com.getcapacitor.CapConfig
import com.getcapacitor.DownloadInfo
import com.getcapacitor.IFileDownload
import com.getcapacitor.Logger
import com.getcapacitor.Plugin
import com.getcapacitor.PluginLoadException
import com.getcapacitor.PluginManager
import com.getcapacitor.WebEvent

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CapacitorWrapView(
    context: Context,
    var safeArea: Rect = Rect(),
    var dispatchGotoLogin: (() -> Unit),
    var dispatchToast: ((Map<String, String>) -> Unit),
    var downloadEvent: DownloadEvent,
    var webEvent: WebEvent,
    var urlOverrideDownload: IFileDownload
) : FrameLayout(context), NewIntentCallback, KeyboardCallback {
    var bridge: Bridge? = null
    /**
     * The context is cast to AppCompatActivity at construction, so any other context throws here.
     * One builder is kept and reused by every later initBridge call.
     */
    var bridgeBuilder: Bridge.Builder = Bridge.Builder(context as AppCompatActivity)
    var config: CapConfig? = null
    /**
     * createBridge adds these classes on each build; it starts empty, so callers must fill it
     * before initBridge.
     */
    var initialPlugins: MutableList<Class<out Plugin?>> = ArrayList()
    /**
     * Set by createBridge. It stays true when no bridge was built.
     */
    var keepRunning = true
    /**
     * Last non-empty url passed to initBridge; it stays empty until one is given.
     */
    var bridgeUrl: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.bridge_layout_main, this)
    }

    /**
     * Returns false without rebuilding when a bridge exists and url equals the last url applied. A
     * null or empty url keeps the default server url and leaves bridgeUrl unchanged.
     */
    fun initBridge(url: String?): Boolean {
        // A null url never equals a String, so with bridgeUrl still empty, initBridge(null)
        // rebuilds on every call: bridge set, url null, bridgeUrl "" gives false here.
        if (bridge != null && url == bridgeUrl) {
            return false
        }
        // Reads the plugin class list from the app's assets.
        var pluginList = PluginManager(context.assets)
        var configBuilder = CapConfig.Builder.loadDefault(context)
        if (!url.isNullOrEmpty()) {
            configBuilder.setServerUrl(url)
            bridgeUrl = url
        }
        config = configBuilder.create()
        // If plugin loading fails, the error is only logged and the bridge is still built with the
        // plugins added before the failure.
        try {
            bridgeBuilder.setAllowOutSideUrl(true)
            bridgeBuilder.addPlugin(NativeAppPlugin::class.java)
            bridgeBuilder.addPlugins(pluginList.loadPluginClasses())
        } catch (ex: PluginLoadException) {
            Logger.error("Error loading plugins.", ex)
        }
        this.createBridge()
        (context as MainActivity).registerNewIntentCallback(this)
        (context as MainActivity).registerKeyboardCallback(this)
        return true
    }

    private fun createBridge() {
        Logger.debug("Starting BridgeActivity")
        // A bridge built before for another url is destroyed first, so its plugins let go.
        this.bridge?.onDestroy()
        this.bridge =
            bridgeBuilder.addPlugins(initialPlugins).setConfig(this.config).create()
        // False only when a bridge exists and reports that it should not keep running.
        keepRunning = !(this.bridge != null && !bridge?.shouldKeepRunning()!!)
        bridge?.let { it ->
            it.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // The page can invoke this method to send the user to login; its argument is ignored.
            it.registerCustomMethod(DispatchGotoLogin) { arg: Any? ->
                dispatchGotoLogin()
            }
            // The argument is cast unchecked to a string map, so a non-map argument throws inside
            // this handler.
            it.registerCustomMethod(DispatchToast) { arg: Any? ->
                dispatchToast(arg as Map<String, String>)
            }
            // The first four names are lowercased before they are passed; the last two are query
            // fragments that are already lowercase.
            it.setDownloadUrl(
                arrayOf(
                    "ForwardPostilDownloadAttach".lowercase(),
                    "WorkCommuDownloadAttach".lowercase(),
                    "RejectDownloadAttach".lowercase(),
                    "ApproveDownloadAttach".lowercase(),
                    "operate=download",
                    "event_source=download"
                )
            )
            // keyboardChange reads safeArea.bottom again on every call, while the bridge receives
            // the value it has at build time.
            it.setSafeArea(safeArea)
            it.setEvent(webEvent)
            it.setFileDownload { fileUri: Uri?, download: DownloadInfo? ->
                downloadFile(
                    fileUri,
                    download
                )
            }
            it.setUrlOverrideDownload(urlOverrideDownload)
        }
    }

    /**
     * With both arguments present, start, download and end run in that order in one coroutine;
     * otherwise only onCancel fires. Each call creates its own MainScope.
     */
    private fun downloadFile(fileUri: Uri?, download: DownloadInfo?) {
        if (fileUri != null && download != null) {
            MainScope().launch {
                downloadEvent.onDownloadStart()
                var result = LBDataService.Http.download(download.url, fileUri)
                downloadEvent.onDownloadEnd(result, fileUri)
            }
        } else {
            MainScope().launch {
                downloadEvent.onCancel()
            }
        }
    }

    /**
     * These four lifecycle forwards must be called from the host activity's matching callbacks;
     * before initBridge they do nothing.
     */
    public fun dispatchStart() {
        bridge?.onStart()
    }

    public fun dispatchStop() {
        bridge?.onStop()
    }

    public fun dispatchPause() {
        bridge?.onPause()
    }

    public fun dispatchResume() {
        bridge?.onResume()
    }

    /**
     * The navigation and loading helpers below act on the bridge's WebView and do nothing while
     * there is no bridge.
     */
    public fun goBack() {
        this.bridge?.webView?.goBack()
    }

    public fun goForward() {
        this.bridge?.webView?.goForward()
    }

    public fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        this.bridge?.webView?.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    public fun reload() {
        this.bridge?.webView?.reload()
    }

    public fun dispatchConfiguration(configuration: Configuration) {
        this.bridge?.onConfigurationChanged(configuration)
    }

    /**
     * MainActivity calls this for new intents once initBridge has registered the view.
     */
    public override fun callback(intent: Intent) {
        bridge?.onNewIntent(intent)
    }

    // Reports whether an input, textarea or contenteditable element in the page has focus.
    fun htmlHasFocus(cb: ((hasFocus: Boolean) -> Unit)) {
        // The result arrives as a string; toBoolean is true only for "true", so any other result
        // counts as no focus. The || stops at the first match, so INPUT and TEXTAREA are found
        // without reading contenteditable.
        this.bridge?.webView?.evaluateJavascript(
            "(function t(){return document.activeElement.tagName.toUpperCase()===\'INPUT\'||document.activeElement.tagName.toUpperCase()===\'TEXTAREA\'||document.activeElement.getAttribute(\'contenteditable\').toUpperCase()===\'TRUE\'})()"
        ) { result: String ->
            cb(result.toBoolean())
        }
    }

    /**
     * Keyboard shown over a field: pad the bottom by keyboardHeight, then zero the CSS inset.
     * Shown with no focused field and height 0, or hidden: remove the padding and restore the
     * inset. Example: safeArea.bottom 34 sets --safe-area-inset-bottom to 34px.
     */
    override fun keyboardChange(show: Boolean, keyboardHeight: Int) {
        if (show) {
            this.htmlHasFocus { hasFocus: Boolean ->
                if (hasFocus) {
                    this.setPadding(0, 0, 0, keyboardHeight)
                    // Scrolling waits 200 ms, after the padding above has resized the view, so the
                    // field is centred in the space left above the keyboard.
                    this.postDelayed({
                        this.bridge?.webView?.evaluateJavascript(
                            "document.activeElement.scrollIntoView({behavior: \'smooth\', block: \'center\'});",
                            null
                        )
                        this.bridge?.webView?.evaluateJavascript(
                            "document.documentElement.style.setProperty(\'--safe-area-inset-bottom\', \'0px\');",
                            null
                        )
                    }, 200);
                } else {
                    // With a nonzero height and no focused field, the padding and inset stay as
                    // they are.
                    if (keyboardHeight == 0) {
                        this.setPadding(0, 0, 0, 0)
                        this.bridge?.webView?.evaluateJavascript(
                            "document.documentElement.style.setProperty(\'--safe-area-inset-bottom\', \'${this.safeArea.bottom}px\');",
                            null
                        )
                    }
                }
            }
        } else {
            this.setPadding(0, 0, 0, 0)
            this.bridge?.webView?.evaluateJavascript(
                "document.documentElement.style.setProperty(\'--safe-area-inset-bottom\', \'${this.safeArea.bottom}px\');",
                null
            )
        }
    }
}
