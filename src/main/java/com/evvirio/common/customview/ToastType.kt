/*
 * Toast kinds; each maps to an icon and colour in ToastIcons.
 */
package com.evvirio.common.customview

enum class ToastType {
    SUCCESS,
    INFO,
    ERROR
}
