/*
 * MainActivity calls this when the soft keyboard shows or hides, passing its height.
 */
package com.selmelin.capacitor

interface KeyboardCallback {
    fun keyboardChange(show: Boolean, keyboardHeight: Int)
}
