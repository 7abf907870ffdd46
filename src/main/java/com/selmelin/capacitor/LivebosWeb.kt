/*
 * Shows a full-screen Capacitor web page loaded from the HTTP service base URL plus "/", with an
 * error panel and retry button shown when that page fails to load. A remembered listener turns
 * page start, load and error events into the view model's waiting indicator and sets the two
 * remembered states that switch the panel on. The logout-then-login navigation is passed as the
 * onLoaded callback, and messages from the page become toasts.
 */
package com.selmelin.capacitor

import android.graphics.Rect
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvirio.common.LocalAppProvider
import com.evvirio.common.customview.LBScaffold
import com.evvirio.common.customview.ToastType
import com.evvirio.common.http.LBDataService
import com.evvirio.common.px
import com.evvirio.common.navigateFirstPage
import com.evvirio.common.ui.LocalLiveBosThemeContextProvider
import com.evvirio.common.vm.UserLoginViewModel
import com.getcapacitor.WebViewListener
import kotlinx.coroutines.launch

@Composable
fun LiveBosWeb(){
    val liveBosContext = LocalAppProvider.current
    val state = rememberWebViewState(LBDataService.Http.getHttpUrl() + "/")
    val density = LocalDensity.current
    val context = LocalContext.current
    val windowInsets = WindowInsets.systemBars
    // The insets are read once inside remember with no key, so the rect keeps the system-bar sizes
    // from the first composition and does not follow later inset changes.
    val boundsInPx = remember {
        Rect().apply {
            top = windowInsets.getTop(density).px(context)
            left = windowInsets.getLeft(density, LayoutDirection.Ltr).px(context)
            right = windowInsets.getRight(density, LayoutDirection.Ltr).px(context)
            bottom = windowInsets.getBottom(density).px(context)
        }
    }
    val isLoadError = remember { mutableStateOf(false) }// 控制是否显示错误页面
    val errorMessage = remember { mutableStateOf("") } // 错误信息
    val viewModel: UserLoginViewModel = viewModel()
    val navigator = rememberWebViewNavigator()
    // This call is not wrapped in remember or an effect, so it runs again on every recomposition.
    viewModel.initProviderData(liveBosContext)
    val scope = rememberCoroutineScope()
    // loginOut and the navigation run in order inside one coroutine, so the login route opens only
    // after loginOut returns. The trailing Unit makes the lambda return Unit instead of the Job.
    val gotoLogin = {
        scope.launch{
            viewModel.loginOut()
            liveBosContext.navigation.navigateFirstPage(LBNavRoute.UserLogin)
        }
        Unit
    }

    // The type match ignores case, so "Error" gives ERROR. A missing or unknown type falls back to
    // INFO, and a missing message shows an empty string.
    val onToast = {it:Map<String,String>->
        val type = it["type"] ?: "info"
        val message = it["message"] ?: ""
        val toastType = when {
            type.equals("success", ignoreCase = true) -> ToastType.SUCCESS
            type.equals("error", ignoreCase = true) -> ToastType.ERROR
            else -> ToastType.INFO
        }
        scope.launch{
            liveBosContext.globalViewModel.showToast(message, toastType)
        }
        Unit
    }
    // The listener is remembered without keys, so the same object survives recompositions and
    // keeps the state, viewModel and error flags captured at the first composition.
    val listener: WebViewListener =
        remember {
            object : WebViewListener() {

                override fun onReceivedError(webView:WebView,request: WebResourceRequest, error: WebResourceError) {
                    // Only a failure whose URL exactly equals the start URL shows the error panel,
                    // so a failing image or script request leaves the page in place. state.content
                    // must be WebContent.Url here, or the cast throws.
                    if (request.url.toString() == (state.content as WebContent.Url).url) {
                        isLoadError.value = true
                        errorMessage.value = "${(state.content as WebContent.Url).url}加载失败"
                    }
                    // The waiting indicator closes on every error, including sub-resource errors
                    // that do not show the panel.
                    viewModel.closeWaiting()
                }
                override fun onPageStarted(webView: WebView)
                {
                    viewModel.showWaiting()
                }

                override fun onPageLoaded(webView: WebView)
                {
                    viewModel.closeWaiting()
                }
            }
        }
    LBScaffold(){innerPadding,_->
        CapacitorWeb(
            modifier = Modifier
            .fillMaxSize(),
            state = state,
            viewModel = liveBosContext.globalViewModel,
            rect = boundsInPx,
            navigator = navigator,
            onLoaded = gotoLogin,
            onMessage = onToast,
            listener = listener,
        )
        // The panel is shown only while isLoadError is true, and it fills the available size with
        // a white background.
        if (isLoadError.value) {
            Column(
                modifier= Modifier.fillMaxSize().background(Color.White),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                Text(
                    text = "异常:" + errorMessage.value,
                    modifier = Modifier.padding(12.dp),
                    color = LocalLiveBosThemeContextProvider.current.theme.error.main,
                    fontSize = 20.sp
                )
                // The flag is cleared before reload. If the start URL fails again, onReceivedError
                // sets the flag back and the panel returns.
                Button(onClick = {
                    isLoadError.value = false
                    navigator.reload()
                }){
                    Text(text="重试")
                }
            }
        }
    }
}
