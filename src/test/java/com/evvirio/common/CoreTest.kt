/*
 * Checks the common helpers without a device: the lenient Json wrapper, the Any conversions, the
 * LBJSON path helpers, templates, list merging, colour parsing, digests, and the two protobuf
 * serializers. Each test feeds fixed inputs and compares exact outputs, so a change to any
 * helper's rule shows up here as a mismatch.
 */
package com.evvirio.common

import androidx.compose.ui.graphics.Color
import androidx.datastore.core.CorruptionException
import com.evvirio.common.http.Json
import com.fasterxml.jackson.core.type.TypeReference
import com.selmelin.liveboscompose.proto.AppRouteData
import com.selmelin.liveboscompose.proto.LiveBOSDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * A plain bean for Json mapping. Its defaults show what a failed parse leaves behind.
 */
class Item {
    var name: String = ""
    var count: Int = 0
}

class CoreTest {
    private val json = Json.instance

    @Test
    fun jsonParsesReadsAndWrites() {
        // The input has single quotes, a key in a different case, an unknown field and stray
        // commas, yet name and count are still filled.
        val item = json.parseObject("{'NAME':'a', 'count': 2, 'extra': [1,,2,],}", Item::class.java)!!
        assertEquals("a" to 2, item.name to item.count)
        // Malformed text gives a new instance for a class, null for a type reference.
        assertEquals("", json.parseObject("{", Item::class.java)!!.name)
        assertNull(json.parseObject("{", object : TypeReference<Map<String, Any>>() {}))
        // i is a string and l is beyond Int range, so the typed getters must convert and keep the
        // full long.
        val node = json.parseObject("""{"s":"x","i":"7","l":9000000000,"b":true,"o":{"k":1}}""")
        assertEquals("x", json.getString(node, "s"))
        // An object field read as a string comes back as its JSON text.
        assertEquals("""{"k":1}""", json.getString(node, "o"))
        // The third argument is the fallback for a missing key.
        assertEquals("d", json.getString(node, "missing", "d"))
        assertEquals(7, json.getInt(node, "i"))
        assertEquals(9000000000L, json.getLong(node, "l"))
        assertTrue(json.getBoolean(node, "b"))
        // Unparseable input and null input both give an empty node, not null.
        assertEquals(0, json.parseObject("not json").size())
        assertEquals(0, json.parseObject(null as String?).size())
        assertEquals(1, json.convertValue(node.get("o"), Map::class.java)["k"])
        // Nulls inside lists are written out, not dropped.
        assertEquals("""{"k":[1,null]}""", json.writeValueAsString(mapOf("k" to listOf(1, null))))
    }

    @Test
    fun conversionsFollowTheirRules() {
        // An empty string falls back to the given default.
        assertEquals("d", "".asString("d"))
        assertEquals("2.5", 2.5.asString())
        // asInt truncates, so 2.9 gives 2, and null gives -99.
        assertEquals(2, 2.9.asInt())
        assertEquals(-99, null.asInt())
        assertTrue("true".asBoolean())
        // The number 1 counts as true.
        assertTrue(1.asBoolean())
        assertEquals(true, null.asBoolean(true))
        val map = """{"a":{"b":[1,{"c":"x"}]}}""".asLBJson()
        // Paths mix dotted keys and [index]. An index past the end gives null instead of throwing.
        assertEquals("x", map.path("a.b[1].c"))
        assertNull(map.path("a.b[5].c"))
        // JSON array text turned into LBJSON gives the empty map.
        assertEquals(emptyLBJSON(), "[1]".asLBJson().asLBJson())
        val list = arrayListOf(1, 2)
        // An ArrayList is returned as the same instance.
        assertTrue(list.asArrayList<Int>() === list)
    }

    @Test
    fun setValueWritesDottedPathsAndPadsLists() {
        val map = createLBJSON("a" to hashMapOf<String, Any?>("keep" to 1))
        // Writing a.b[2].c creates the missing list, pads indexes 0 and 1 with null, and keeps
        // sibling keys such as a.keep.
        map.setValue("a.b[2].c", "x")
        map.setValue("list[1]", 5)
        map.setValue("top", true)
        // rows[0].name creates both the list and the map inside it.
        map.setValue("rows[0].name", "r")
        assertEquals("x", map.path("a.b[2].c"))
        assertEquals(1, map.path("a.keep"))
        assertEquals(listOf(null, null, mapOf("c" to "x")), map.path("a.b"))
        assertEquals(listOf(null, 5), map["list"])
        assertEquals(true, map["top"])
        assertEquals("r", map.path("rows[0].name"))
        val list = mutableListOf<Any?>(1)
        // insert past the end pads the gap: inserting 9 at 3 into [1] gives 1, null, null, 9.
        list.insert(3, 9)
        assertEquals(listOf(1, null, null, 9), list)
    }

    @Test
    fun templatesMergeAndColours() {
        // getTemplate returns each #{name} with its key, in order.
        assertEquals(listOf(TemplateData("a", "#{a}"), TemplateData("b", "#{b}")), getTemplate("#{a}#{b}"))
        val data = createLBJSON("name" to "Ann")
        // An unknown key is replaced with empty text.
        assertEquals("Hi Ann, ", replaceTemplate("Hi #{name}, #{none}", data))
        // On a map, string values are templated and the number n passes through unchanged.
        assertEquals(createLBJSON("t" to "Ann!", "n" to 1), replaceTemplate(createLBJSON("t" to "#{name}!", "n" to 1), data))
        val merged = arrayListOf(createLBJSON("key" to "1", "v" to "old"), createLBJSON("key" to "2"))
            .merge(arrayListOf(createLBJSON("key" to "1", "v" to "new")))
        assertEquals(setOf("new", null), merged.map { it["v"] }.toSet())
        // Six hex digits get full alpha, eight digits put alpha first, and an empty string gives
        // Transparent.
        assertEquals(Color(0xff336699), "#336699".asColor())
        assertEquals(Color(0x80336699), "#80336699".asColor())
        assertEquals(Color.Transparent, "".asColor())
        assertEquals(mapOf("a" to 1), createLBJSON("a" to 1).copy())
    }

    @Test
    fun digestsMatchKnownValues() {
        // Lower-case hex of digests for fixed inputs, so any change to encoding or hex case shows
        // up.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"))
        assertEquals("80070713463e7749b90c2dc24911e275", hmacMd5("key", "The quick brown fox jumps over the lazy dog"))
        // A password too short for a key encrypts nothing.
        assertEquals("", encrypt("abc", ""))
    }

    @Test
    fun serializersRoundTripAndRejectBadBytes() = runBlocking {
        val out = ByteArrayOutputStream()
        // A store with cookie and privacy set must read back equal after writing.
        val store = LiveBOSDataStore.newBuilder().setCookie("a=1").setPrivacy(true).build()
        LiveBOSDataStoreSerializer.writeTo(store, out)
        assertEquals(store, LiveBOSDataStoreSerializer.readFrom(ByteArrayInputStream(out.toByteArray())))
        val routes = ByteArrayOutputStream()
        AppRouteDataSerializer.writeTo(AppRouteDataSerializer.defaultValue, routes)
        assertEquals(AppRouteData.getDefaultInstance(), AppRouteDataSerializer.readFrom(ByteArrayInputStream(routes.toByteArray())))
        // Both serializers must turn bytes that cannot parse into CorruptionException, the
        // exception DataStore expects for a corrupted file.
        for (serializer in listOf(LiveBOSDataStoreSerializer, AppRouteDataSerializer)) {
            try {
                serializer.readFrom(ByteArrayInputStream(byteArrayOf(0x0a, 0x7f)))
                fail("bad bytes read")
            } catch (_: CorruptionException) {
            }
        }
        // Arguments are evaluated left to right, so this holds only if each getId call returns one
        // more than the one before.
        assertEquals(RouteCount.getId() + 1, RouteCount.getId())
    }
}
