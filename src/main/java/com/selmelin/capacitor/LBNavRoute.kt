package com.selmelin.capacitor

/**
 * Route strings used by composable(); each must stay unique within the graph.
 */
object LBNavRoute {
     const val LBSplash:String = "LBSplash"
     const val Main:String = "Main"
     const val ConfigDesc:String = "ConfigDesc"
     const val ScanCamera:String = "ScanCamera"
     const val UserLogin:String = "UserLogin"
}
