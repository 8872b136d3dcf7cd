/*
 * Converts integer version codes to V-prefixed dotted strings and back, and joins Int and Byte
 * arrays into strings.
 */
package com.valravia.sku.utils

/**
 *
 * @desc : 字符串相关工具方法
 */

// Version => VersionStr  OR VersionCode => VersionStr
fun Int.parseVersion(): String =
        this.toString().run {
            // Digits are cut into pairs from the right, and an odd leading digit stands alone; for
            // example, 10365 becomes V1.03.65 and 110365 becomes V11.03.65.
            val verChars =
                    if (this.length % 2 == 0) {
                        val vBuilder = StringBuilder("V")
                        toCharArray().let {
                            (0 until this.length step 2).forEach { i ->
                                it.copyOfRange(i, i + 2).let { str ->
                                    vBuilder.append(String(str))
                                }
                                // The last pair starts at length - 2 and gets no dot after it.
                                if (i != this.length - 2) {
                                    vBuilder.append(".")
                                }
                            }
                        }
                        vBuilder.toString()
                    } else {
                        val vBuilder = StringBuilder("V")
                        // With an odd length, the first digit is its own group, and the pairs then
                        // start at index 1.
                        vBuilder.append(this[0])
                        vBuilder.append(".")
                        toCharArray().let {
                            (1 until this.length - 1 step 2).forEach { i ->
                                it.copyOfRange(i, i + 2).let { str ->
                                    vBuilder.append(String(str))
                                }
                                if (i != this.length - 2) {
                                    vBuilder.append(".")
                                }
                            }
                        }
                        vBuilder.toString()
                    }

            verChars
        }

// VersionStr => VersionCode
fun String.parseVersion(): Int =
        toCharArray().let {
            val res = StringBuilder(10)
            (it.indices).forEach { i ->
                if (it[i] in '0'..'9') {
                    res.append(it[i])
                }
            }
            // Only the digits are kept, so V1.03.65 gives 10365; input with no digits throws
            // NumberFormatException.
            res.toString().toInt()
        }

/**
 * Values are joined with no separator, so [1, 23] gives "123"; cap only sets the starting
 * capacity.
 */
fun IntArray.intArray2String(cap: Int = 20) =
        StringBuilder(cap).apply {
            forEach {
                append(it)
            }
        }.toString()

fun ByteArray.byteArray2String(cap: Int = 20) =
        StringBuilder(cap).apply {
            forEach {
                append(it)
            }
        }.toString()

/**
 * Gives "[1,2,3]"; for size 3 the starting capacity is 6 + 4 = 10.
 */
fun IntArray.obtainDelayTimeStrByIntArray(): String =
        StringBuilder((size shl 1) /*逗号所占空间*/ + (size + 1) /*中括号所占空间*/).let {
            it.append("[")
            forEachIndexed { index, i ->
                it.append(i)
                if (index != size - 1) it.append(",")
            }
            it.append("]")
        }.toString()

/**
 * Prints 10365 and 110365.
 */
fun main() {
    val ints = "V1.03.65".parseVersion()
    println(ints)
    val ints2 = "V11.03.65".parseVersion()
    println(ints2)
}
