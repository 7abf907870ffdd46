/*
 * Shows a first-run setup screen with a button that opens the QR scanner, then applies any scan
 * result returned through navigation. The composable gets a view model, passes it the app
 * provider, reads the back result stored under "result" and, when one exists, hands it to
 * doScanConfig with the latest login callback. The title, description and button form a packed
 * vertical chain drawn over a full-size background image.
 */
package com.evvirio.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvirio.common.customview.LBScaffold
import com.evvirio.common.ui.LiveBosTheme
import com.evvirio.common.vm.ConfigDescViewModel

const val Title = "欢迎使用"
const val Desc = "你需要进行简单配置后才能使用。首先请在电脑上登录应用系统，点击头像菜单里的手机应用。" +
        "然后点击下面按钮扫描电脑上的二维码即可完成配置。"

@Composable
fun ConfigDescView(gotoScannerCamera:() -> Unit, gotoLogin: () -> Unit){
    val model = viewModel<ConfigDescViewModel>()
    val appProvider = LocalAppProvider.current
    // This runs on every recomposition, not just once, so initProviderData must tolerate repeated
    // calls.
    model.initProviderData(appProvider)
    // rememberUpdatedState keeps the newest callbacks reachable without restarting the effect
    // below when the parent passes new lambdas.
    val gotoScannerCameraUpdate = rememberUpdatedState(gotoScannerCamera)
    val gotoLoginUpdate = rememberUpdatedState(gotoLogin)

    val resultChannel = appProvider.navigation.getBackResult<ScanResult>("result")
    // The effect restarts only when the channel reference changes; a null channel or a null value
    // skips the scan configuration.
    LaunchedEffect(resultChannel) {
        resultChannel?.value?.let { model.doScanConfig(it, gotoLoginUpdate.value) }
    }

    LBScaffold { paddingValues, modifier ->

        ConstraintLayout(modifier = Modifier) {
            val (rTitle, rDesc, rButton) = createRefs()
            // A packed chain keeps the three elements adjacent and centres them as a group; the
            // unconstrained image fills the layout behind them.
            createVerticalChain(rTitle, rDesc, rButton, chainStyle = ChainStyle.Packed)
            Image(
                painterResource(R.drawable.desc_background),
                contentDescription = "",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            Text(
                text = Title,
                modifier = Modifier.constrainAs(rTitle) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                color = LiveBosTheme.theme.primary.main,
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = Desc,
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .padding(top = 30.dp, bottom = 100.dp)
                    .constrainAs(rDesc) {
                        top.linkTo(rTitle.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                color = LiveBosTheme.theme.text.secondary,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Button(onClick = gotoScannerCameraUpdate.value, modifier = Modifier.constrainAs(rButton) {
                top.linkTo(rDesc.bottom)
                centerHorizontallyTo(parent)
            }.height(50.dp).fillMaxWidth(0.8f)) {
                Text(text = "扫描二维码")
            }
        }
    }


}
