/*
 * Defines an unchecked exception that carries only a message string.
 */
package com.evvirio.common

class CustomException(error:String):RuntimeException(error)
