/*
 * Bundles the navigation controller and GlobalViewModel passed down through the composition local.
 */
package com.evvirio.common

import androidx.navigation.NavHostController

import com.evvirio.common.vm.GlobalViewModel

data class ProviderData(val navigation: NavHostController, val globalViewModel: GlobalViewModel)
