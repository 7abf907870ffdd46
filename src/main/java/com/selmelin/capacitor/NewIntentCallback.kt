/*
 * Listener that MainActivity invokes with each intent delivered to onNewIntent.
 */
package com.selmelin.capacitor

import android.content.Intent

interface NewIntentCallback {
    fun callback(intent: Intent)

}
