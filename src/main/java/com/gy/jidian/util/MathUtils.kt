/*
 * Converts hex strings into signed values, byte arrays and decimal text.
 */
package com.gy.jidian.util

fun getComplementCode(s: String): Int {
    val intScale = Integer.parseInt(s, 16)
    // Reads the value as 16-bit two's complement: "FFFF" gives 65535 - 65536 = -1, and "7FFF"
    // stays 32767.
    return if (intScale >= 0x8000)
        intScale - 0x10000 else intScale
}

fun hex2byte(hex: String): ByteArray {
    require(hex.length % 2 == 0)
    val char = hex.toCharArray()
    val bytes = ByteArray(hex.length / 2)
    var byteIndex = 0

    var i = 0
    while (i < hex.length) {
        val byte = ("" + char[i] + char[i + 1]).toInt(16)
        // Pairs above 7F wrap to negative bytes, so "FF" becomes -1 and "0A1F" gives [10, 31].
        bytes[byteIndex] = (byte and 0xFF).toByte()
        i += 2
        byteIndex++
    }
    return bytes
}

fun hex2dec(hex: String) = Integer.parseInt(hex, 16).toString()
