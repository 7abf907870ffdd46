/*
 * Two string constants whose values equal JKey.result and JKey.data exactly.
 */
package com.evvirio.common

object LBConst {
    const val Result = "result"
    const val Data = "data"
}
