/*
 * Hex and digest helpers built on the JDK MessageDigest and Guava Hashing. It also has encrypt,
 * which XORs each character with values from a linear congruential sequence keyed by the password.
 * That sequence is seeded with a random salt, which is appended to the output in hex.
 */
package com.evvirio.common

import android.annotation.SuppressLint
import com.google.common.hash.Hashing
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong

fun toHex(buffer: ByteArray):String{
    val sb = StringBuffer()
    for (b in buffer) {
        // Masking with 0xff maps negative bytes to 0..255, and the pad keeps two digits per byte,
        // e.g. byte -1 gives "ff" and 10 gives "0a".
        var hex: String = Integer.toHexString(b.toInt() and 0xff)
        if (hex.length < 2) {
            hex = "0$hex"
        }
        sb.append(hex)
    }
    return sb.toString()
}

@SuppressLint("DefaultLocale")
fun md5(str: String):String{
    try {
        val md5 = MessageDigest.getInstance("MD5")
        val bytes = md5.digest(str.toByteArray())
        return toHex(bytes)
    } catch (e: NoSuchAlgorithmException) {
        return ""
    }
}

fun encrypt(str: String = "", pwd: String = ""):String{

    var result_hex = ""
    var limits = ""
    for (i in pwd.indices) {
        // Concatenates the decimal character codes, e.g. pwd "ab" gives "9798".
        limits += pwd[i].code
    }
    var key_index = floor((limits.length / 5).toDouble()).roundToInt()
    // Too short a password gives no key, as mult < 2 below does.
    if(key_index < 1){
        return ""
    }

    var keys = ""
    // Picks five digits spaced key_index apart, e.g. with ten digits and key_index 2 it takes
    // indices 1, 3, 5, 7 and 9 to form mult.
    for(x in 1..5){
        keys += limits[key_index * x - 1]
    }
    val mult = keys.toInt()
    val incr = ceil(pwd.length / 2.0).roundToInt()
    val modu = 2.0.pow(31.0).roundToLong() - 1

    if(mult < 2){
        return ""
    }
    val salt = (Math.random() * 1000000000).roundToLong() % 100000000
    limits += salt
    // Shrinks the salted digit string to ten digits: the first five, the middle one and the last
    // four, so toLong stays within Long.
    while (limits.length > 10){
        val sub0 = limits.substring(0,5)
        val sub1 = limits.substring(limits.length/2,limits.length/2+1)
        val sub2 = limits.substring(limits.length-4,limits.length)
        limits = sub0+sub1+sub2
    }
    var hash_val = (limits.toLong() * mult + incr) % modu
    for (ch in str.indices){

        val i = str[ch]
        // Scales the current state, which is below modu, onto 0..255 to get the XOR value; codes
        // below 16 get a leading zero.
        val hash_pos = floor(hash_val * 1.0 / modu * 255).roundToLong()
        val code = i.code.xor(hash_pos.toInt())
        if(code<16){
            result_hex += ("0"+code.toString(16))
        }else{
            result_hex += (code.toString(16))
        }
        hash_val = (hash_val * mult + incr) % modu
    }
    // The salt is below 10^8 and so fits in eight hex digits after padding, which makes it the
    // last eight output characters.
    var salt_hex = salt.toString(16)
    while (salt_hex.length < 8) {
        salt_hex = "0$salt_hex"
    }
    return result_hex+salt_hex
}

@SuppressLint("GetInstance", "DefaultLocale")
fun sha1(str: String):String{
    try {
        val md = MessageDigest.getInstance("SHA-1")
        md.update(str.toByteArray())
        val sha1hash = md.digest()
        return toHex(sha1hash)
    }catch (e:Exception){
        return ""
    }
}


fun hmacMd5(key: String, password: String): String{
    val hashFunction = Hashing.hmacMd5(key.toByteArray(StandardCharsets.UTF_8))
    val hash = hashFunction.hashBytes(password.toByteArray(StandardCharsets.UTF_8))
    return hash.toString()
}
