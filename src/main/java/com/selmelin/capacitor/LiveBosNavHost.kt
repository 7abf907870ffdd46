/*
 * Builds the app's root navigation host. It shares one ProviderData, holding the nav controller
 * and global view model, with the login view model and a composition local. It leaves the splash
 * screen after a short delay and overlays the privacy dialog, loading view and toast. Stored
 * LiveBOSDataStore fields drive its choices: config picks the first screen, privacy gates the
 * dialog, and ticket, logonInfo and allowBiometricAuth decide biometric checks on return to
 * foreground. Session timeouts and failed biometric checks both lead to the login page.
 */
package com.selmelin.capacitor

import android.text.TextUtils
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.evvirio.common.DeviceUtils
import com.evvirio.common.LiveBosApplication
import com.evvirio.common.ProviderData
import com.evvirio.common.asBoolean
import com.evvirio.common.asLBJson
import com.evvirio.common.customview.ToastView
import com.evvirio.common.customview.WaitingView
import com.evvirio.common.dataStore
import com.evvirio.common.http.LBDataService
import com.evvirio.common.NavHostControllerProvider
import com.evvirio.common.navigateFirstPage
import com.evvirio.common.ui.LiveBosTheme
import com.evvirio.common.vm.UserLoginViewModel
import com.evvirio.common.vm.LocalGlobalVMProvider
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Composable
fun LiveBosNavHost(
  values: PaddingValues = PaddingValues()
) {
  val scope = rememberCoroutineScope()
  val navController = rememberNavController()
  val globalViewModel = LocalGlobalVMProvider.current
  // A new ProviderData is built on every recomposition around the remembered controller, so
  // initProviderData receives a fresh instance each time.
  val providerData = ProviderData(navController, globalViewModel)
  val context = LocalContext.current
  val dataStore = context.dataStore
  // Until the datastore emits, store holds the default instance, so reads before the first load
  // see default values.
  val store = dataStore.data.collectAsState(initial = LiveBOSDataStore.getDefaultInstance())
  
  val userLoginViewModel = viewModel<UserLoginViewModel>()
  // 设置 providerData  对象，方便在 userLoginViewModel 中使用
  userLoginViewModel.initProviderData(providerData)
  
  // Dismissal lives only as long as this composition; declining is not stored, so the dialog
  // returns when the host is recreated.
  var privacyAlert by remember { mutableStateOf(true) }
  
  // 设置 http baseUrl
  providerData.globalViewModel.setHttpBaseUrl()
  
  // SideEffect runs after every successful recomposition, reassigning the timeout handler so it
  // captures the current scope and providerData.
  SideEffect {
    // 会话超时后跳转到 登录页面
    LBDataService.Http.onSessionTimeout = {
      scope.launch {
        providerData.navigation.navigateFirstPage(LBNavRoute.UserLogin)
      }
    }
  }
  // Keyed on Unit, this runs once per entry into composition; the foreground handler acts only
  // when the current route is Main.
  LaunchedEffect(key1 = Unit) {
    // 该闭包只会在 rememberNavController() 首次创建时 触发一次，
    LiveBosApplication.app.doForeground = {
      if (providerData.navigation.currentDestination?.route == LBNavRoute.Main) {
        scope.launch {
          // 根据 ticket 来判断是否已登陆
          val isLogin = dataStore.data.map { it.ticket.isNotEmpty() }.first()
          val logonInfo = dataStore.data.map { it.logonInfo.asLBJson() }.first()
          // 本机快捷登录
          if (logonInfo.get("touch").asBoolean(false)) {
            DeviceUtils.openDeviceBiometric(context, "登录认证", { biometric, type, errorString ->
              scope.launch {
                // A null result means the check failed; on success nothing happens and the user
                // stays on Main. Failure here clears both ticket and logonInfo.
                if (biometric == null) {
                  userLoginViewModel.toastError(errorString ?: "登录指纹认证失败")
                  
                  // 清除存储的 用户信息， 然后跳转到 登录页面
                  dataStore.updateData { pref ->
                    pref.toBuilder()
                      .clearTicket()
                      .setLogonInfo("")
                      .build()
                  }
                  
                  // 跳转到 登录页面
                  providerData.navigation.navigateFirstPage(LBNavRoute.UserLogin)
                }
              }
            })
            
            return@launch
          }
          // 是否允许 生物识别登录
          val isAllow = dataStore.data.map { it.allowBiometricAuth }.first()
          if (isAllow && isLogin) {
            DeviceUtils.openDeviceBiometric(context, "登录认证", { biometric, type, errorString ->
              scope.launch {
                // Unlike the touch path, failure here clears only the ticket and keeps logonInfo.
                if (biometric == null) {
                  userLoginViewModel.toastError(errorString ?: "登录指纹认证失败")
                  
                  // 清除存储的 ticket， 然后跳转到 登录页面
                  dataStore.updateData { pref ->
                    pref.toBuilder()
                      .clearTicket()
                      .build()
                  }
                  
                  // 跳转到 登录页面
                  providerData.navigation.navigateFirstPage(LBNavRoute.UserLogin)
                }
              }
            })
          }
        }
      }
    }
  }
  
  // 首页延时 500 毫秒后跳转
  LaunchedEffect(key1 = Unit) {
    delay(500)
    // An empty or null config leads to ConfigDesc, otherwise to UserLogin; either way the splash
    // route is replaced. The value is read after 500 ms, so it may still be the default if the
    // store has not loaded.
    if (TextUtils.isEmpty(store.value.config))
      providerData.navigation.navigateFirstPage(LBNavRoute.ConfigDesc)
    else
      providerData.navigation.navigateFirstPage(LBNavRoute.UserLogin)
  }
  
  CompositionLocalProvider(NavHostControllerProvider provides providerData) {
    // This shadows the outer navController; both come from the same remembered controller.
    val navController = NavHostControllerProvider.current.navigation
    
    NavHost(navController, LBNavRoute.LBSplash, Modifier.fillMaxSize()) {
      lbSplash()
      configDesc()
      scanCamera()
      loginView()
      liveBosWeb()
    }
    
    // Shown while stored privacy is false and the user has not closed the dialog in this
    // composition.
    if (!store.value.privacy && privacyAlert) {
      val privacy = listOf(SpanText(
        "《隐私政策》",
        LiveBosTheme.theme.primary.main,
        "https://vendor.example/policy/privacy_policy.html", null
      ))
      // 隐私政策弹窗
      PrivacyAlert(
        "提示", "感谢您信任并使用LiveBOS!\n我们就《隐私政策》向您说明：\n" +
            "    1、为向您提供LiveBOS相关基本功能,我们会收集、使用必要的信息。\n" +
            "    2、由于LiveBOS需要通过扫描二维码登陆，我们需要获取本机相机权限和读取设备状态权限；为进行日志缓存，或文件查看下载，我们需要获取本机存储权限。您也有权拒绝或者取消授权。\n" +
            "    3、未经您同意，我们不会从第三方处获取、共享或向其提供您的信息。", {
          // Closing without agreeing hides the dialog but stores no consent.
          privacyAlert = false
        }, {
          privacyAlert = false
          // 点击同意隐私政策协议
          scope.launch {
            // Stored consent makes store.value.privacy true, which keeps the dialog hidden in
            // later compositions.
            dataStore.updateData { it.toBuilder().setPrivacy(true).build() }
          }
        }, privacy
      )
    }
    // 网络正在请求 loading
    WaitingView(NavHostControllerProvider.current.globalViewModel.waiting)
    // toast 提示
    ToastView(NavHostControllerProvider.current.globalViewModel.toast, values)
  }
}
