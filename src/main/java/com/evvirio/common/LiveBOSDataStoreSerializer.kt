/*
 * Tells DataStore how to turn the LiveBOSDataStore protobuf message into bytes and back. An empty
 * file or first read yields defaultValue, the message's default instance.
 */
package com.evvirio.common

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer

import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import com.google.protobuf.InvalidProtocolBufferException

import java.io.InputStream
import java.io.OutputStream

object LiveBOSDataStoreSerializer : Serializer<LiveBOSDataStore> {
  override val defaultValue: LiveBOSDataStore = LiveBOSDataStore.getDefaultInstance()

  override suspend fun readFrom(input: InputStream): LiveBOSDataStore {
    try {
      return LiveBOSDataStore.parseFrom(input)
    } catch (exception: InvalidProtocolBufferException) {
      // DataStore treats CorruptionException as damaged storage and can pass it to a corruption
      // handler, rather than treating it as an ordinary I/O failure.
      throw CorruptionException("Cannot read proto.", exception)
    }
  }

  override suspend fun writeTo(t: LiveBOSDataStore, output: OutputStream) = t.writeTo(output)
}
