/*
 * Wraps one lenient Jackson ObjectMapper in a singleton and adds helpers that accept null to
 * parse, build, read and write JSON. The parse methods catch Jackson errors and return a fallback:
 * a new instance, null, or an empty object node. The getters return a default when the node or key
 * is missing, so callers get plain values without try blocks.
 */
package com.evvirio.common.http

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.json.JsonMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode

class Json private constructor() {
    /**
     * Because the constructor is private, instance is the only object, so every caller shares one
     * mapper and its settings.
     */
    companion object {
        // 单例模式
        val instance = Json()
    }

    /**
     * ALLOW_MISSING_VALUES reads [1,,2] with a null in the gap, and ALLOW_TRAILING_COMMA accepts
     * [1,2,].
     */
    var objectMapper: ObjectMapper =
        JsonMapper.builder().enable(JsonReadFeature.ALLOW_MISSING_VALUES)
            .enable(JsonReadFeature.ALLOW_TRAILING_COMMA).build()

    init {
        // Also accepts single-quoted strings, ignores unknown properties instead of failing, and
        // matches property names regardless of case.
        objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
    }

    /**
     * 解析json字符串为变量
     * @property clz：类型
     * @return 解析的结果，解析失败返回clz的新实例，实例化失败返回null
     */
    fun <T> parseObject(json: String?, clz: Class<T>): T? {
        return try {
            objectMapper.readValue(json, clz)
        } catch (_: JsonProcessingException) {
            try {
                // On malformed JSON this falls back to clz's no-argument constructor; a class
                // without one, or whose constructor throws, yields null.
                clz.newInstance()
            } catch (_: Exception) {
                null
            }
        }
    }

    /**
     * 解析json字符串为变量
     * @property clz：类型
     * @return 解析的结果，解析失败返回null
     */
    fun <T> parseObject(json: String?, clz: TypeReference<T>?): T? {
        // Unlike the Class overload, a failure here returns null and prints the error.
        return try {
            objectMapper.readValue(json, clz)
        } catch (e: JsonProcessingException) {
            println("==>error:$e")
            null
        }
    }

    /**
     * 解析json字符串为变量
     * @return 解析的结果
     */
    fun parseObject(json: String?): ObjectNode {
        // Always returns an object node. Malformed JSON, a null string, or valid non-object JSON
        // such as an array all give an empty node.
        return try {
            objectMapper.readValue(json, ObjectNode::class.java)
        } catch (e: JsonProcessingException) {
            objectMapper.createObjectNode()
        } catch (e: IllegalArgumentException) {
            // A null string
            objectMapper.createObjectNode()
        }
    }

    fun createArrayNode(): ArrayNode {
        return objectMapper.createArrayNode()
    }

    fun createObjectNode(): ObjectNode {
        return objectMapper.createObjectNode()
    }

    /**
     * 根据key 拿到对应字符串键值数据，等效json[key].asString()
     * @return 值对应的字符串
     */
    fun getString(json: JsonNode?, target: String?): String? {
        return getString(json, target, null)
    }

    /**
     * 根据key 拿到对应字符串键值数据，等效json[key].asString()
     * @return 值对应的字符串
     */
    fun getString(json: JsonNode?, target: String?, def: String?): String? {
        if (json == null) {
            return def
        }
        // get returns null for a missing key, and also when json is an array or a plain value.
        val node = json[target]
        if (node == null) {
            return def
        }
        // Text nodes give their raw text without quotes; any other node gives its JSON text, for
        // example 5 gives "5" and a JSON null gives "null".
        if (node.isTextual) {
            return node.asText()
        }
        return node.toString()
    }

    /**
     * 根据下标拿到对应字符串数据
     * @return 值对应的字符串
     */
    fun getString(json: ArrayNode?, index: Int): String? {
        if (json == null) {
            return null
        }
        if (json.isEmpty) {
            return null
        }
        // Only text elements are returned; a non-text element, or an index below 0, gives null.
        if (json.size() > index) {
            val node = json[index]
            if (node == null) {
                return null
            }
            if (node.isTextual) {
                return node.asText()
            }
        }
        return null
    }

    /**
     * 根据key 拿到对应整形键值数据，等效json[key].asInt()
     * @return 值对应的整形数据
     */
    fun getInt(json: JsonNode?, target: String?): Int {
        if (json == null) {
            return 0
        }
        val node = json[target]
        if (node == null) {
            return 0
        }
        // asInt converts loosely: the text "12" gives 12, true gives 1, and text that is not a
        // number gives 0.
        return node.asInt()
    }

    /**
     * 根据key 拿到对应长整形键值数据，等效json[key].asLong()
     * @return 值对应的长整形数据
     */
    fun getLong(json: JsonNode?, target: String?): Long {
        if (json == null) {
            return 0L
        }
        val node = json[target]
        if (node == null) {
            return 0L
        }
        return node.asLong()
    }

    /**
     * 根据key 拿到对应布尔键值数据，等效json[key].asBoolean()
     * @return 值对应的布尔数据
     */
    fun getBoolean(json: JsonNode?, target: String?): Boolean {
        if (json == null) {
            return false
        }
        val node = json[target]
        if (node == null) {
            return false
        }
        // Gives true for a true node, the text "true", or a number that is not zero; anything else
        // gives false.
        return node.asBoolean()
    }

    /**
     * 将对象序列化为json字符串
     * @return 序列化的结果，失败返回null
     */
    fun writeValueAsString(obj: Any?): String? {
        // A null object and a serialization error both return null, so callers cannot tell them
        // apart.
        if (obj == null) {
            return null
        }
        return try {
            objectMapper.writeValueAsString(obj)
        } catch (_: JsonProcessingException) {
            null
        }
    }

    /**
     * 获取json节点类型长度
     * @return 值对应的节点类型长度
     */
    fun getArrayLength(node: ArrayNode?): Int {
        return node?.size() ?: 0
    }

    fun <T> convertValue(from: JsonNode?, to: Class<T>?): T {
        // Delegates with no catch, so a failed conversion throws IllegalArgumentException to the
        // caller.
        return objectMapper.convertValue<T>(from, to)
    }
}
