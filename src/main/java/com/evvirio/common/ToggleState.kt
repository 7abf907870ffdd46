/*
 * Bundles a boolean toggle value with callbacks that flip it or set it explicitly.
 */
package com.evvirio.common

data class ToggleState(val toggle: Boolean, val doToggle: () -> Unit, val doToggleWithValue: (Boolean) -> Unit)
