/*
 * Handles a scanned server-configuration code. Any scan error is shown as a toast. A present scan
 * result is sent to UserService.getServerConfig while the waiting indicator is shown. On success
 * the returned result is stored as a JSON string in the DataStore config field and then gotoLogin
 * runs. An HTTP error is toasted and nothing is stored or navigated.
 */
package com.evvirio.common.vm

import android.app.Application
import com.evvirio.common.ScanResult
import com.evvirio.common.dataStore
import com.evvirio.common.http.Json
import com.evvirio.common.http.UserService

class ConfigDescViewModel(app: Application): BaseViewModel(app) {
    private val service: UserService = UserService()
    suspend fun doScanConfig(scanResult: ScanResult, gotoLogin: () -> Unit) {
        val error = scanResult.error
        if (error != null) {
            toastError(error)
        }
        val result = scanResult.result
        if (result != null) {
            showWaiting()
            val configResult = service.getServerConfig(result)
            closeWaiting()
            val httpError = configResult.error
            if (httpError != null) {
                toastError("配置失败:${httpError.message!!}")
            } else {
                // The server result is written back to text so the DataStore keeps config as a
                // plain string, which GlobalViewModel later parses with asLBJson.
                val resultStr = Json.instance.writeValueAsString(configResult.data!!.result)
                app.dataStore.updateData {
                    it
                        .toBuilder()
                        .setConfig(resultStr)
                        .build()

                }
                gotoLogin()
            }
        }
    }
}
