/*
 * Hosts a Capacitor-backed WebView inside Compose and connects it to the app's global view model.
 * rememberWebViewState keeps one state object whose content is refreshed on every recomposition,
 * and rememberWebViewNavigator keeps one navigator per coroutine scope. CapacitorWeb builds a
 * CapacitorWrapView once in the AndroidView factory, then forwards configuration and lifecycle
 * events to it and claims back presses while the navigator reports back history. Downloads and
 * their results are shown through the view model's waiting and toast calls. The update block loads
 * nothing until the data store holds a non-empty cookie; it then installs the cookies and loads
 * the bridge for URL content.
 */
package com.selmelin.capacitor

import android.graphics.Rect
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.evvirio.common.asInt
import com.evvirio.common.asString
import com.evvirio.common.customview.ToastType
import com.evvirio.common.dataStore
import com.evvirio.common.http.LBDataService
import com.evvirio.common.http.CookieListSeparator
import com.evvirio.common.vm.GlobalViewModel
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import com.getcapacitor.DownloadInfo
import com.getcapacitor.IFileDownload
import com.getcapacitor.WebEvent
import com.getcapacitor.WebViewListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Composable
fun rememberWebViewState(url: String, header: Map<String,String> = emptyMap()): WebViewState {
    // remember keeps one WebViewState across recompositions, so callers always get the same
    // object.
    val webViewState = remember { WebViewState(WebContent.Url(url, header)) }
    // Reassigning content on every recomposition passes a changed url or header to that same state
    // object.
    webViewState.content = WebContent.Url(url,header)
    return webViewState
}
@Composable
fun rememberWebViewNavigator(
    coroutineScope: CoroutineScope = rememberCoroutineScope()
): WebViewNavigator {
    // Keyed on the scope, so a new scope yields a new navigator while the same scope reuses it.
    return remember(coroutineScope) {
        WebViewNavigator(coroutineScope)
    }
}

@Composable
fun CapacitorWeb(
    modifier: Modifier = Modifier,
    state: WebViewState,
    viewModel: GlobalViewModel,
    rect: Rect = Rect(),
    navigator: WebViewNavigator = rememberWebViewNavigator(),
    onLoaded: () -> Unit = {},
    onMessage: (msg: Map<String,String>) -> Unit = {},
    listener: WebViewListener = object : WebViewListener(){}
) {
    // Follows navigator.canGoBack, so BackHandler is enabled only while the page has back history;
    // otherwise back presses go to the system.
    var captureBackPresses by remember { mutableStateOf(false) }
    // Null until the AndroidView factory runs, which is why every effect below reaches the view
    // through ?.
    var webView by remember { mutableStateOf<CapacitorWrapView?>(null) }
    val context = LocalContext.current
    // Starts from the default instance, so the cookie may be empty at first; reading this state
    // inside update makes update run again when stored data arrives.
    val liveBOSDataStore = context.dataStore.data.collectAsState(initial = LiveBOSDataStore.getDefaultInstance())
    val scope = rememberCoroutineScope()
    val configuration = LocalConfiguration.current
    // The factory reads these values once, so the view keeps the callbacks from its first
    // composition; only currentListener is read again later, in update.
    val currentOnLoaded = rememberUpdatedState(onLoaded)
    val currentOnMessage = rememberUpdatedState(onMessage)
    val currentListener = rememberUpdatedState(listener)

    fun openFile(url:Uri){
        IntentUtil.openFile(context,url)
    }

    // Re-runs whenever the configuration object changes and passes it to the view.
    LaunchedEffect(configuration) {
        webView?.dispatchConfiguration(configuration)
    }

    // The navigator flags are set in doUpdateVisitedHistory below; this copies them into the
    // BackHandler switch.
    LaunchedEffect(navigator.canGoBack) {
        captureBackPresses = navigator.canGoBack
    }
    BackHandler(captureBackPresses) {
        if (navigator.canGoBack) {
            webView?.goBack()
        }
    }
    LaunchedEffect(navigator) {
        webView?.let { navigator.handleNavigationEvents(it) }
    }
    // Each lifecycle event is forwarded to the wrapped view under the matching dispatch call.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        webView?.dispatchStart()
    }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        webView?.dispatchResume()
    }
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        webView?.dispatchStop()
    }
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        webView?.dispatchPause()
    }
    AndroidView(
        factory = {
            webView = CapacitorWrapView(it, rect,currentOnLoaded.value,currentOnMessage.value,object : DownloadEvent{
                override fun onDownloadStart() {
                    viewModel.showWaiting()
                }

                override fun onDownloadEnd(result: HashMap<String,Any?>,filePath:Uri) {
                    scope.launch {
                        // A code of 0 means saving failed and shows a toast; any other value opens
                        // the saved file. Either way the waiting indicator is closed afterwards.
                        if(result["code"]==0){
                            viewModel.showToast("保存文件失败",ToastType.ERROR)
                        }
                        else{
                            openFile(filePath)
                        }
                        viewModel.closeWaiting()
                    }
                }

                override fun onCancel() {
                    scope.launch {
                        viewModel.showToast("保存文件取消",ToastType.ERROR)
                    }
                }

            },object : WebEvent{
                override fun doUpdateVisitedHistory(
                    view: WebView?,
                    url: String?,
                    isReload: Boolean
                ) {
                    // Runs on each history update so back handling always sees the WebView's
                    // current history.
                    navigator.canGoBack = view?.canGoBack()?:false
                    navigator.canGoForward = view?.canGoForward()?:false
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // Returning null lets the WebView load every request itself.
                    return null
                }
            },object : IFileDownload{
                override fun doDownload(url: Uri, downloadInfo: DownloadInfo) {
                    scope.launch {
                        viewModel.showWaiting()
                        // Downloads with the factory's context through the shared HTTP service.
                        val result = LBDataService.Http.download(
                            it,
                            url.toString(),
                            "GET",
                            null,
                            null
                        )
                        // As with the save callback, code 0 counts as failure.
                        if(result["code"].asInt()==0){
                            viewModel.showToast("文件下载失败",ToastType.ERROR)
                        }
                        else{
                            // Building the file Uri and opening it are wrapped so that either
                            // failure shows a toast rather than throwing.
                            MainScope().launch {
                                try {
                                    val file = Uri.fromFile(File(result["filePath"].asString("")))
                                    openFile(file)
                                }catch (e:Exception){
                                    viewModel.showToast("文件打开失败",ToastType.ERROR)
                                }
                            }
                        }
                        // Runs right after the open is launched, without waiting for it to finish.
                        viewModel.closeWaiting()
                    }

                }
            })
            webView!!
        },
        modifier = modifier,
        update = { webView ->
            val cookie = liveBOSDataStore.value.cookie?:""
            if(cookie.isEmpty()){
                // Skips loading while no cookie is stored; the next update pass, triggered by the
                // data store, retries.
                return@AndroidView
            }
            when (state.content) {
                is WebContent.Url -> {
                    val webContent = (state.content as WebContent.Url)
                    // Cookies and the listener are set up only when initBridge returns true.
                    if(webView.initBridge(webContent.url)){
                        CookieManager.getInstance().setAcceptCookie(true)
                        // The stored value holds several cookies joined by CookieListSeparator;
                        // each one is set for the page URL.
                        val listCookie = cookie.split(CookieListSeparator)
                        listCookie.forEach {
                            CookieManager.getInstance().setCookie(webContent.url,it)
                        }
                        // Flushing before loadWebView makes the cookies available to the first
                        // request.
                        CookieManager.getInstance().flush()
                        // The listener is attached before loading so it receives the first page
                        // events.
                        webView.bridge?.addWebViewListener(currentListener.value)
                        webView.bridge?.loadWebView()
                    }
                }
                is WebContent.Data -> {
                }
            }
        }
    )
}
