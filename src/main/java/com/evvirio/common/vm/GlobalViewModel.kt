package com.evvirio.common.vm

import androidx.compose.runtime.compositionLocalOf

/**
 * There is no default, so reading this without a provided GlobalViewModel throws.
 */
val LocalGlobalVMProvider = compositionLocalOf<GlobalViewModel> {
    error("GlobalViewModel not be null")
}
