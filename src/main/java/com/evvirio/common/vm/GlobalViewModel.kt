/*
 * Holds app-wide UI state shared through a composition local: a Toast controller, a Compose-backed
 * waiting flag and flows that parse fields of the DataStore record into JSON maps. The url and
 * contextPath flows are both derived from the stored config. setHttpBaseUrl combines them and
 * pushes every new pair into LBDataService.Http for as long as viewModelScope lives. That
 * collection starts only when setHttpBaseUrl is called, and the returned Job can cancel it.
 */
package com.evvirio.common.vm

import androidx.compose.runtime.compositionLocalOf
import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evvirio.common.asLBJson
import com.evvirio.common.asString
import com.evvirio.common.customview.Toast
import com.evvirio.common.customview.ToastType
import com.evvirio.common.dataStore
import com.evvirio.common.http.LBDataService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map

/**
 * Has no default instance, so reading it in a composition with no provider above throws with this
 * message.
 */
val LocalGlobalVMProvider = compositionLocalOf<GlobalViewModel> {
    error("GlobalViewModel not be null")
}

class GlobalViewModel(
    private val app: Application
) : AndroidViewModel(app) {

    val toast: Toast = Toast()

    /**
     * Backed by Compose state, so composables that read waiting recompose whenever showWaiting or
     * closeWaiting changes it.
     */
    private var waitingState by mutableStateOf(false)
    val waiting get() = waitingState

    fun showWaiting() {
        waitingState = true
    }
    fun closeWaiting() {
        waitingState = false
    }

    suspend fun showToast(message: String, type: ToastType = ToastType.INFO, duration:Long = Toast.ShortTime) {
        toast.showToast(message = message, type = type, duration = duration)
    }

    /**
     * Each getter builds a new Flow on every access, and each one re-emits whenever the DataStore
     * record changes.
     */
    val allowBiometricAuth get() = app.dataStore.data.map { it.allowBiometricAuth }

    val ticketInfo get() = app.dataStore.data.map { it.ticket.asLBJson() }

    val config get() = app.dataStore.data.map { it.config.asLBJson() }

    val theme get() = app.dataStore.data.map { it.theme.asLBJson() }

    // Server URL from the config, without a trailing slash
    private val url get() = config.map { config ->
        var url = config["url"].asString()
        if (url.isNotEmpty() && url.endsWith("/")) {
            url = url.substring(0, url.length - 1)
        }
        url
    }

    val user: Flow<HashMap<String,Any?>> get() = config.map {
        it["user"].asLBJson()
    }

    val logonInfo: Flow<HashMap<String,Any?>> get() = app.dataStore.data.map {
        it.logonInfo.asLBJson()
    }

    private val contextPath get() = config.map {
        it["contextPath"].asString()
    }

    /**
     * combine emits only after both flows have produced a value, and then again whenever either
     * one changes.
     */
    fun setHttpBaseUrl(): Job = combine(url,contextPath) { url, contextPath ->
        LBDataService.Http.setHttpUrl(url, contextPath)
    }.launchIn(viewModelScope)

}
