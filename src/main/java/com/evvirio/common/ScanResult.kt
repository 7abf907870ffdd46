/*
 * Parcelable pair of optional scan outcome strings, both defaulting to null.
 */
package com.evvirio.common

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ScanResult(val result: String? = null, val error: String? = null) : Parcelable
