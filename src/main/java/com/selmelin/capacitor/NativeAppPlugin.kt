package com.selmelin.capacitor

/**
 *  提示
 */
const val DispatchToast = "DispatchToast"
/**
 *  去登录
 */
const val DispatchGotoLogin = "dispatchGotoLogin"
