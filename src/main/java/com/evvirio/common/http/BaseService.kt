/*
 * Base for services that post through the shared LBDataService client, wrapping each call in
 * withContext on a chosen dispatcher, IO by default.
 */
package com.evvirio.common.http

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseService(val dispatcher: CoroutineDispatcher = Dispatchers.IO) {
    val http = LBDataService.Http

    suspend fun post(
        url: String,
        params: Map<String, Any>? = null,
        header: Map<String, String> = emptyMap()
    ): HttpResult {
        return withContext(dispatcher) {
            http.post(url, params, header)
        }
    }

}
