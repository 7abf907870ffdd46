/*
 * Immutable record of one toast: unique id, text, kind, display milliseconds.
 */
package com.evvirio.common.customview

data class ToastData(val index: Int, val message: String, val type: ToastType, val duration: Long)
