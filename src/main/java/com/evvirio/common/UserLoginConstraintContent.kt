/*
 * Builds the login screen inside a ConstraintLayout scope supplied by the caller: a background, an
 * avatar, the user name and an app logo row, then either an auto-login spinner or a password form.
 * That form has an optional verification code field, a login button and a scan-to-login button.
 * Input state lives in UserLoginViewModel: the text fields write vm.pwd and vm.code, and the
 * buttons call handleLogin and handleGotoScanCamera. Each invocation writes contentTracker, resets
 * the scope and recreates its refs in a fixed order, so it must run during composition. After each
 * composition, a side effect stores the scope into start and end the first time and signals
 * channel on every later pass.
 */
package com.evvirio.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.lifecycle.viewModelScope
import coil.compose.rememberAsyncImagePainter
import com.evvirio.common.customview.Avatar
import com.evvirio.common.customview.CustomTextField
import com.evvirio.common.customview.CustomTextFieldDefault
import com.evvirio.common.ui.LiveBosTheme
import com.evvirio.common.vm.UserLoginViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Holds the caller's layout plumbing (contentTracker, scope, channel, start, end) together with
 * the screen data, so invoke() can be composed as a plain function call; the plumbing and the data
 * are not read anywhere outside invoke().
 */
class UserLoginConstraintContent(
    val contentTracker: MutableState<Unit>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<Unit>,
    val start: MutableState<Any?>,
    val end: MutableState<Any?>,
    val vm: UserLoginViewModel,
    val photoUrl: String,
    val userName: String,
    val needValCode: Boolean,
    val handleLogin: () -> Unit,
    val handleGotoScanCamera: State<() -> Unit>,
    val appName: String,
    val codeUrl: String
) {
    @Composable
    operator fun invoke() {
        // Written on every composition of this content, before any ref is created, so whatever
        // observes contentTracker sees each pass of this content.
        contentTracker.value = Unit
        // Clears the refs and helpers made in the previous pass, so createRefs and
        // createGuidelineFromTop below start over on each composition instead of piling up new
        // ids.
        scope.reset()
        with(scope) {
            // Nine refs are taken from createRefs, but some go unused depending on the branch:
            // loading is placed only when vm.autoLogin is true, and code_input only when
            // needValCode is also true.
            val (spaceHolder, userIcon, userNameRef, psd_input, login_btn, scan_btn, scan_btn_space, loading, code_input) = createRefs()
            // Horizontal guideline at 33% of the parent height; for example, on a 900 px tall
            // layout it lies 297 px from the top, and the avatar's top edge is pinned to it.
            val topGuidLine = createGuidelineFromTop(0.33f)

            // No constrainAs here, so the background is placed at the parent's top-left and
            // cropped to fill the full width.
            Image(
                painter = painterResource(id = R.drawable.login_background),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop
            )

            // The dialog stays up while the flag is true; Confirm downloads the update, which
            // clears the flag, and dismiss and Cancel just clear it.
            if (vm.updateDialog) {
                AlertDialog(
                    onDismissRequest = remember(vm) {{
                        // remember(vm) keeps the same dismiss lambda across recompositions for as
                        // long as the view model is the same.
                        vm.updateDialog = false
                    }},
                    confirmButton = {
                        TextButton(onClick = { vm.downloadUpdateApk() }) {
                            Text(text = "Confirm")
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { vm.updateDialog = false }) {
                            Text(text = "Cancel")
                        }
                    },
                    title = { Text("提示") },
                    text = {
                        Text(text = vm.updateMessage)
                    }
                )
            }

            // 头像
            Avatar(
                model = photoUrl,
                Modifier.constrainAs(userIcon) {
                    // Top on the guideline, and start and end both on the parent, which centres
                    // the avatar horizontally; the vertical order below is avatar, name 30 dp
                    // lower, logo row, then the form or the spinner.
                    top.linkTo(topGuidLine)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                size = 100.dp,
                cornerRadius = 10.dp
            )

            // logo
            Row(
                Modifier
                    .constrainAs(spaceHolder) {
                        // The logo row hangs directly below the user name with no margin, and
                        // everything in the lower half of the screen is linked to this row.
                        top.linkTo(userNameRef.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .fillMaxWidth(.8f),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.start_launch),
                    contentDescription = "",
                    modifier = Modifier.size(30.dp),
                    contentScale = ContentScale.Fit
                )
                // The app name takes its color from the theme's secondary text color, next to a 30
                // dp launch icon with 10 dp spacing.
                Text(
                    text = appName,
                    color = LiveBosTheme.theme.text.secondary,
                    fontSize = 24.sp,
                )
            }

            // 用户名
            Text(
                text = userName,
                Modifier.constrainAs(userNameRef) {
                    top.linkTo(userIcon.bottom, margin = 30.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                fontSize = 20.sp
            )

            // vm.autoLogin is read during composition, so when it changes, this content recomposes
            // and switches between the spinner and the manual form.
            if (vm.autoLogin) {
                // 自动登录
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(40.dp)
                        .constrainAs(loading) {
                            // The spinner sits 50 dp below the logo row, in the place the password
                            // field takes when the manual form is shown.
                            top.linkTo(spaceHolder.bottom, 50.dp)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        })

            } else {

                // 密码
                CustomTextField(
                    inputValue = vm.pwd,
                    onValueChange = remember(vm) {{ value: String ->
                        vm.pwd = value
                    }},
                    modifier = Modifier
                        .padding(0.dp)
                        .width(250.dp)
                        .height(50.dp)
                        .constrainAs(psd_input) {
                            // The password field sits directly under the logo row; the code field
                            // and the login button are linked to its bottom.
                            top.linkTo(spaceHolder.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                    placeholder = { Text(text = "Password") },
                    leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    colors = CustomTextFieldDefault.customTextFieldColors(
                        backgroundColor = Color.White,
                    ),
                    visualTransformation = PasswordVisualTransformation()
                )

                // 验证码
                if (needValCode) {
                    // Shown only when needValCode is true; the login button's top link at the end
                    // of this branch tests the same flag, so it never links to code_input when
                    // this field is absent.
                    CustomTextField(
                        inputValue = vm.code,
                        onValueChange = remember(vm) {{ value: String ->
                            vm.code = value
                        }},
                        modifier = Modifier
                            .height(50.dp)
                            .constrainAs(code_input) {
                                top.linkTo(psd_input.bottom)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                            .padding(0.dp)
                            .fillMaxWidth(1f)
                            .fillMaxHeight(1f)
                        ,
                        placeholder = { Text(text = "Confirm code") },
                        leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                        trailingIcon = {

                            Image(
                                painter = rememberAsyncImagePainter(
                                    model = codeUrl,
                                    fallback = painterResource(R.drawable.ic_profile_default)
                                ),
                                modifier = Modifier
                                    .size(50.dp)
                                    .clip(CircleShape)
                                    .clickable(
                                        remember {
                                            // Remembering the interaction source keeps one source
                                            // for the trailing image across recompositions. A
                                            // click launches vm.changeCodeUrl in the view model's
                                            // scope. The image still shows the codeUrl given to
                                            // this instance, so a new code image appears only when
                                            // the content is composed with a new codeUrl.
                                            MutableInteractionSource()
                                        }, ripple()
                                    ) { vm.viewModelScope.launch { vm.changeCodeUrl() } },
                                contentDescription = "GetManagerCode"
                            )
                        },
                        singleLine = true,
                        colors = CustomTextFieldDefault.customTextFieldColors(
                            backgroundColor = Color.White,
                        )
                    )
                }


                // 登录
                Button(
                    onClick = handleLogin,
                    modifier = Modifier
                        .height(50.dp)
                        .constrainAs(login_btn) {
                            // For example, with needValCode false the button is 10 dp below
                            // psd_input; with it true it is 10 dp below code_input.
                            top.linkTo(if (needValCode) code_input.bottom else psd_input.bottom, 10.dp)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        },
                ) {
                    Text(text = "登录")
                }


                // The spacer is linked both to the login button's bottom and to the scan button's
                // top, and the scan button's top is in turn linked 20 dp below the spacer's
                // bottom.
                Spacer(modifier = Modifier.constrainAs(scan_btn_space) {
                    top.linkTo(login_btn.bottom)
                    bottom.linkTo(scan_btn.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                })

                // handleGotoScanCamera.value is read during composition, so a new lambda in that
                // State recomposes this content and passes the latest handler to the button.
                TextButton(
                    onClick = handleGotoScanCamera.value,
                    modifier = Modifier.constrainAs(scan_btn) {
                        top.linkTo(scan_btn_space.bottom, 20.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                ) {

                    Text(text = "扫码授权登录")
                }

            }
        }

        // Records the first layout state, later changes are sent through the channel
        SideEffect(effect = remember(scope, channel) {
            {
                // Both start and end are null only before the first side effect has run; that pass
                // stores the scope in both. Every later pass instead sends on the channel.
                if (start.value == null || end.value == null) {
                    start.value = scope
                    end.value = scope
                } else {
                    // trySend does not suspend and its result is ignored, so a send that the
                    // channel does not accept is simply dropped.
                    channel.trySend(Unit)
                }
            }
        })
    }
}
