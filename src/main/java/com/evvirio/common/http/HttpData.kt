/*
 * Pairs a parsed response map with its HTTP status code.
 */
package com.evvirio.common.http

import com.evvirio.common.emptyLBJSON

import java.util.HashMap

data class HttpData(val result: HashMap<String, Any?> = emptyLBJSON(), val code: Int = -9)
