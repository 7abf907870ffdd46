/*
 * Base for view models that send toasts and the waiting indicator to a ProviderData's
 * globalViewModel and read config from the app data store. The composable setter must run before
 * those calls. Config, user and user id are chained flows, each re-emitting on every store change.
 */
package com.evvirio.common.vm

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.lifecycle.AndroidViewModel
import com.evvirio.common.ProviderData
import com.evvirio.common.asLBJson
import com.evvirio.common.asString
import com.evvirio.common.customview.ToastType
import com.evvirio.common.dataStore
import com.evvirio.common.http.HttpResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

abstract class BaseViewModel(val app: Application) : AndroidViewModel(app) {
    /**
     * Unset until initProviderData's side effect runs; reading it earlier throws.
     */
    lateinit var navContext: ProviderData

    @Composable
    fun initProviderData(value: ProviderData) {
        // SideEffect runs after each successful composition, so the reference is reassigned on
        // every recomposition.
        SideEffect { navContext = value }
    }

    /**
     * Returns true only when the result carries an error message and it was toasted, letting
     * callers stop early.
     */
    protected suspend fun showErrorMessage(result: HttpResult): Boolean {
        val message = result.error?.message
        if (message != null) {
            navContext.globalViewModel.showToast(message, ToastType.ERROR)
            return true
        }
        return false
    }

    suspend fun toastSuccess(message: String) {
        navContext.globalViewModel.showToast(message, ToastType.SUCCESS);
    }

    suspend fun toastError(message: String) {
        navContext.globalViewModel.showToast(message, ToastType.ERROR);
    }

    suspend fun toastInfo(message: String) {
        navContext.globalViewModel.showToast(message, ToastType.INFO);
    }

    fun showWaiting() {
        navContext.globalViewModel.showWaiting()
    }

    fun closeWaiting() {
        navContext.globalViewModel.closeWaiting()
    }

    fun getConfig(): Flow<HashMap<String, Any?>> {
        return app.dataStore
            .data
            .map {
                it.config.asLBJson()
            }
    }

    fun getUser(): Flow<HashMap<String, Any?>> {
        return getConfig()
            .map {
                // Reads the nested user entry, which getUserId then queries for userId.
                it["user"].asLBJson()
            }
    }

    fun getUserId(): Flow<String?> {
        return getUser()
            .map {
                it["userId"].asString()
            }
    }
}
