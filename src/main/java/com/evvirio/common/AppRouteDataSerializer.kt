/*
 * Serializes the AppRouteData protobuf for an AndroidX DataStore. DataStore calls readFrom to load
 * the stored bytes and writeTo to persist updates. It uses the empty default instance when nothing
 * is stored yet.
 */
package com.evvirio.common

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.selmelin.liveboscompose.proto.AppRouteData
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

object AppRouteDataSerializer : Serializer<AppRouteData> {

    override val defaultValue: AppRouteData = AppRouteData.getDefaultInstance()

    /**
     * Reads [AppRouteData] from [input] without closing it.
     *
     * @throws CorruptionException when the data is not a valid proto.
     */
    override suspend fun readFrom(input: InputStream): AppRouteData {
        try {
            return AppRouteData.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            // Wrapping the parse error as CorruptionException lets DataStore treat the file as
            // corrupt rather than crash on an unexpected exception type.
            throw CorruptionException("Cannot read proto.", exception)
        }
    }

    /**
     * Writes the [data] to [output] without closing it.
     */
    override suspend fun writeTo(data: AppRouteData, output: OutputStream) = data.writeTo(output)


}
