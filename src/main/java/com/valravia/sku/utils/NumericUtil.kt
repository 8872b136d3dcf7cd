/*
 * Sums Int and Byte arrays as Int; main passes six bytes to ByteUtil.toMacAddress, feeds the
 * resulting string back in, and prints the bytes before and after.
 */
package com.valravia.sku.utils

import com.valravia.sku.wifi.util.ByteUtil

/**
 *
 * @desc : 数字操作相关工具方法
 */

fun IntArray.total(): Int = sum()

fun ByteArray.total(): Int = sum()

fun main() {
    val bs = byteArrayOf(-80, -8, -109, 41, -40, -73)

    for (b in bs) {
        print("$b ")
    }
    println()

    val mac = ByteUtil.toMacAddress(bs)
    println(mac)

    val bs2 = ByteUtil.toMacAddress(mac)

    for (b in bs2) {
        print("$b ")
    }
}
