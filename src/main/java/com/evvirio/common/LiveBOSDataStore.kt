/*
 * Gives every Context one DataStore of LiveBOSDataStore, kept in a protobuf file and read and
 * written through LiveBOSDataStoreSerializer.
 */
package com.evvirio.common

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import com.selmelin.liveboscompose.proto.LiveBOSDataStore

val Context.dataStore: DataStore<LiveBOSDataStore> by dataStore(
    fileName = "livebos_data_store.pb",
    serializer = LiveBOSDataStoreSerializer
)
