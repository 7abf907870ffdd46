/*
 * Names each navigation route. Each NavGraphBuilder extension below registers one composable
 * screen under one of these names, so a graph calls the extensions it needs and navigates by these
 * constants. LBNavRoute.Main shows LiveBosWeb.
 */
package com.selmelin.capacitor

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

object LBNavRoute {
     const val LBSplash:String = "LBSplash"
     const val Main:String = "Main"
     const val ConfigDesc:String = "ConfigDesc"
     const val ScanCamera:String = "ScanCamera"
     const val UserLogin:String = "UserLogin"
}

fun NavGraphBuilder.lbSplash(){
    composable(route = LBNavRoute.LBSplash){
        LBSplash()
    }
}

fun NavGraphBuilder.liveBosWeb(){
    composable(route = LBNavRoute.Main){
        LiveBosWeb()
    }
}

fun NavGraphBuilder.configDesc(){
    composable(route = LBNavRoute.ConfigDesc){
        ConfigDesc()
    }
}

fun NavGraphBuilder.scanCamera(){
    composable(route = LBNavRoute.ScanCamera){
        ScanCamera()
    }
}

fun NavGraphBuilder.loginView(){
    composable(route = LBNavRoute.UserLogin){
        // The login screen gets empty handlers for both expand events and for its result callback.
        LoginView(onHalfExpand = {}, onFullExpand = {}, callBack = {it, _, _ ->})
    }
}
