/*
 * Pairs a prop name with its replacement text.
 */
package com.evvirio.common

data class TemplateData(val prop: String, val replacement: String)
