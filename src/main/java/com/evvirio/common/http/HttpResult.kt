/*
 * Carries response data and an error; error may be set while data is present.
 */
package com.evvirio.common.http

data class HttpResult(
    val data: HttpData? = HttpData(),
    val error: Exception? = null
)
