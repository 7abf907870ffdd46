package com.selmelin.capacitor

/**
 * Where a keyword occurs in the text: [start, end).
 */
data class SpanPos(val start: Int, val end: Int, val item: SpanText)
