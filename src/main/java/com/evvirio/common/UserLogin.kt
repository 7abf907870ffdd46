/*
 * Builds the login screen by reading config, user and logon state from the global view model,
 * which it reaches through LocalAppProvider, and handing them with a UserLoginViewModel to
 * UserLoginConstraintContent inside a scrollable, keyboard-aware scaffold. On first composition it
 * decides whether to log in automatically, possibly behind a biometric prompt, and checks for an
 * update. A scan result returned through navigation goes to doScanConfig. Download broadcasts go
 * to the model on the composition's coroutine scope.
 */
package com.evvirio.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvirio.common.customview.LBScaffold
import com.evvirio.common.http.LBDataService
import com.evvirio.common.vm.UserLoginViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Shared 12dp rounded shape, defined at top level so it is built once rather than per composition.
 */
val rounderShape = RoundedCornerShape(12.dp)
val inputBorderColor = Color.Gray.alpha(0.4f)

@Composable
fun UserLogin(gotoMainPage: () -> Unit, gotoScanCamera: () -> Unit) {
    val model = viewModel<UserLoginViewModel>()
    val navContext = LocalAppProvider.current
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    // containerSize is in pixels; for example, 2400 px at density 3.0 gives 800 dp, which becomes
    // the fixed ConstraintLayout height below.
    val windowHeight = windowInfo.containerSize.height
    // window height converted from pixels to dp
    val wholeHeight = windowHeight / density.density
    // The empty-map initial values mean every key lookup yields null until the flow's first
    // emission.
    val configData by navContext.globalViewModel.config.collectAsState(hashMapOf())
    val allowBiometricAuth by navContext.globalViewModel.allowBiometricAuth.collectAsState(false)
    val appName = configData["appName"].asString()
    val userData by navContext.globalViewModel.user.collectAsState(hashMapOf())
    val logonInfo by navContext.globalViewModel.logonInfo.collectAsState(hashMapOf())
    val userName = userData["userName"].asString()
    val scope = rememberCoroutineScope()
    val photoUrl = LBDataService.Http.getPhotoUrl(userData, configData)
    val codeUrl = LBDataService.Http.getFullUrl(model.codeUrl)
    val context = LocalContext.current

    // This sits in the composable body, so it runs again on every recomposition, not once.
    model.initProviderData(navContext)

    // rememberUpdatedState lets lambdas remembered once still reach the newest callback. The scan
    // callback stays a State so its reader takes .value when calling it.
    val handleGotoMainPage by rememberUpdatedState(gotoMainPage)
    val handleGotoScanCamera = rememberUpdatedState(gotoScanCamera)

    val needValCode = logonInfo["needValCode"].asBoolean()

    // The trailing Unit makes the lambda's type () -> Unit instead of returning the launched Job.
    val handleLogin = remember(scope, model, context) {
        {
            scope.launch {
                model.doLogin(context, handleGotoMainPage)
            }
            Unit
        }
    }

    // Remembered without keys, so it keeps the first scope and model. It reads handleGotoMainPage
    // at call time, so it still passes the current callback.
    val handleAutoLogin = remember {
        {
            scope.launch {
                model.autoLogin(handleGotoMainPage)
            }
            Unit
        }
    }

    val backResult: State<ScanResult?>? = navContext.navigation.getBackResult("result")
    // The effect restarts when the State object returned for "result" changes, and it reads its
    // value once on each start.
    LaunchedEffect(backResult) {
        backResult?.value?.let {
            model.doScanConfig(it)
        }
    }

    // Runs once. If biometrics are off, it auto-logs in at once. If they are on and the ticket
    // info is non-empty, the prompt decides: a non-null result auto-logs in and null clears
    // model.autoLogin. If they are on and the ticket info is empty, it clears the flag with no
    // prompt. allowBiometricAuth is the value held at launch, which is false before its flow
    // emits.
    LaunchedEffect(Unit) {
        val ticketInfo = navContext.globalViewModel.ticketInfo.first()
        val shouldAutoLogin = ticketInfo.isEmpty()

        if (allowBiometricAuth) {
            if (!shouldAutoLogin) {
                DeviceUtils.openDeviceBiometric(context, "指纹登录", { authResult, _, _ ->
                    if (authResult != null) {
                        handleAutoLogin()
                    } else {
                        model.autoLogin = false
                    }
                })
            } else {
                model.autoLogin = false
            }
        } else {
            handleAutoLogin()
        }
    }

    LaunchedEffect(Unit) {
        model.checkForUpdate()
    }

    DownloadAPKReceiver { intent ->
        scope.launch { model.handleDownloadIntent(intent) }
    }

    val keyboardController = LocalSoftwareKeyboardController.current
    val scrollState = rememberScrollState()

    LBScaffold(content = { _: PaddingValues, _: Modifier ->
        Box (
            modifier = Modifier
                .imePadding()
                .verticalScroll(scrollState),
            contentAlignment = Alignment.TopStart
        ) {
            // With a null indication, tapping blank space hides the keyboard without a ripple.
            val interactionSource = remember { MutableInteractionSource() }
            val handleHide = remember(keyboardController) {
                { keyboardController?.hide(); Unit }
            }
            ConstraintLayout(
                modifier = Modifier.fillMaxWidth().height(wholeHeight.dp).clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = handleHide
                )
            ) {
                // The remembered Channel and state holders keep the same instances across
                // recompositions, and the conflated Channel keeps only its latest element. The
                // call returns a function, which is invoked at once.
                UserLoginConstraintContent(
                    remember { mutableStateOf(Unit) },
                    this,
                    remember { Channel(Channel.CONFLATED) },
                    remember { mutableStateOf(null) },
                    remember { mutableStateOf(null) },
                    model,
                    photoUrl,
                    userName,
                    needValCode,
                    handleLogin,
                    handleGotoScanCamera,
                    appName,
                    codeUrl
                )()
            }
        }
    })
}
