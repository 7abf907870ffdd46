package com.evvirio.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.evvirio.common.customview.Avatar
import com.evvirio.common.customview.CustomTextField
import com.evvirio.common.customview.CustomTextFieldDefault
import com.evvirio.common.ui.LiveBosTheme
import com.evvirio.common.vm.UserLoginViewModel

class UserLoginConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val constraintScope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val vm: UserLoginViewModel,
    private val photoUrl: String,
    private val userName: String,
    private val needValCode: Boolean,
    private val handleLogin: () -> Unit,
    private val handleGotoScanCamera: State<() -> Unit>,
    private val appName: String,
    private val codeUrl: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writing this state on every pass invalidates whatever reads contentTracker, so
        // recomposing this content also triggers a fresh constraint measurement.
        contentTracker.value = Unit
        // The hash is read before reset because reset discards the previous refs and helpers;
        // comparing against it afterwards shows whether the constraint set changed.
        val helpersHashCode = constraintScope.helpersHashCode
        constraintScope.reset()
        with(constraintScope) {
            // Refs come back in creation order, so the nine names bind by position; reordering
            // them silently swaps which composable owns which ref.
            val (bottomFlow, topLogin, userTopLogin, passwordTop, loginBtBottom, scanCodeTopLoginParent, loginBtTop, scanCodeTopLogin, valCodeTopLogin) = constraintScope.createRefs()
            // The avatar hangs from this guideline at one third of the parent height, so a taller
            // screen pushes the whole form down proportionally.
            val topFlow = constraintScope.createGuidelineFromTop(0.33f)
            Image(
                painterResource(R.drawable.login_background), "",
                modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.Crop
            )
            // The dialog stays in the tree only while vm.updateDialog is true; its buttons and
            // dismiss handler are expected to clear it.
            if (vm.updateDialog) {
                AlertDialog(
                    onDismissRequest = remember(vm) { UpdateDialogDismiss(vm) },
                    confirmButton = UpdateDialogConfirm(vm),
                    dismissButton = UpdateDialogDismissButton(vm),
                    title = { Text("提示") },
                    text = UpdateDialogText(vm)
                )
            }
            // 头像
            Avatar(photoUrl,
                modifier = Modifier.constrainAs(
                    ref = topLogin,
                    constrainBlock = remember(topFlow) { ConstrainAvatarTop(topFlow) }
                ),
                100.dp,
                10.dp)

            // logo
            Row(
                modifier = Modifier.constrainAs(
                    ref = bottomFlow,
                    constrainBlock = remember(userTopLogin) { ConstrainRowStart(userTopLogin) }
                ).fillMaxWidth(0.8f),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painterResource(R.drawable.start_launch), "",
                    modifier = Modifier.size(30.dp), contentScale = ContentScale.Fit
                )
                Text(appName, fontSize = 24.sp, color = LiveBosTheme.theme.text.secondary)
            }

            // 用户名
            Text(userName, modifier = Modifier.constrainAs(
                ref = userTopLogin,
                constrainBlock = remember(topLogin) { ConstrainUserNameEnd(topLogin) }
            ), fontSize = 20.sp)
            // The progress indicator and the scan button share scanCodeTopLoginParent. Only one
            // branch composes, so that ref is never constrained twice in one pass.
            if (vm.autoLogin) {
                // 自动登录
                CircularProgressIndicator(modifier = Modifier.size(40.dp).constrainAs(
                    ref = scanCodeTopLoginParent,
                    constrainBlock = remember(bottomFlow) { ConstrainAutoLogin(bottomFlow) }
                ))
            } else {
                // 密码
                CustomTextField(vm.pwd, remember(vm) { PasswordChanged(vm) },
                    placeholder = {}, leadingIcon = {}, singleLine = true,
                    colors = CustomTextFieldDefault.customTextFieldColors(Color.White),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    modifier = Modifier.padding(0.dp).width(250.dp).height(50.dp).constrainAs(
                        ref = passwordTop,
                        constrainBlock = remember(bottomFlow) { ConstrainPasswordTo(bottomFlow) }
                    ))
                // 验证码
                if (needValCode) {
                    // The code field exists only when needValCode is true. The login button's
                    // constraint is keyed on needValCode too, so it re-anchors to the password
                    // field when this field is absent.
                    CustomTextField(vm.code, remember(vm) { CodeChanged(vm) },
                        placeholder = {}, leadingIcon = {}, singleLine = true,
                        trailingIcon = CodeUrlContent(codeUrl, vm),
                        colors = CustomTextFieldDefault.customTextFieldColors(Color.White),
                        modifier = Modifier.height(50.dp)
                            .constrainAs(
                                ref = valCodeTopLogin,
                                constrainBlock = remember(passwordTop) { ConstrainCodeTo(passwordTop) }
                            )
                            .padding(0.dp).fillMaxWidth(1.0f).fillMaxHeight(1.0f))
                }
                // 登录
                Button(
                    onClick = handleLogin,
                    modifier = Modifier.height(50.dp).constrainAs(
                        ref = loginBtBottom,
                        constrainBlock = remember(
                            needValCode,
                            valCodeTopLogin,
                            passwordTop
                        ) { ConstrainLoginButton(needValCode, valCodeTopLogin, passwordTop) }
                    )) { Text("登录") }
                // The invisible spacer sits between the login button and the scan button, so their
                // vertical spacing comes from its constraint rather than from margins on either
                // one.
                Spacer(modifier = Modifier.constrainAs(
                    ref = loginBtTop,
                    constrainBlock = remember(
                        loginBtBottom,
                        scanCodeTopLoginParent
                    ) { ConstrainSpacer(loginBtBottom, scanCodeTopLoginParent) }
                ))
                // Reading .value here picks up the current handler on each recomposition.
                TextButton(onClick = handleGotoScanCamera.value,
                    modifier = Modifier.constrainAs(
                        ref = scanCodeTopLoginParent,
                        constrainBlock = remember(loginBtTop) { ConstrainScanButton(loginBtTop) }
                    )) { Text("扫码授权登录") }
            }
        }
        // SideEffect runs only after this composition is applied, so onHelpersChanged fires once
        // per pass, and only when reset and the rebuilt refs changed the helper hash.
        if (constraintScope.helpersHashCode != helpersHashCode) {
            SideEffect(onHelpersChanged)
        }
    }
}
