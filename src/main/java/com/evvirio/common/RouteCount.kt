/*
 * Hands out increasing integer ids from one shared counter, starting at 1.
 */
package com.evvirio.common

class RouteCount {
  private var count = 0
  companion object {
    private val shared = RouteCount()
    fun getId(): Int {
      shared.count += 1
      return shared.count
    }
  }
}
