/*
 * Reads a whole file into memory one byte at a time through a ByteArrayOutputStream.
 */
package com.valravia.sku.utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

/**
 *
 * @desc : 文件相关
 */
fun read(path: String): ByteArray {
    val file = File(path)
    // A missing path returns an empty array instead of throwing, so callers see it the same as an
    // empty file.
    if (!file.exists()) {
        return ByteArray(0)
    }
    val inputStream = FileInputStream(file)
    val bos = ByteArrayOutputStream()
    var b: Int

    while (true) {
        b = inputStream.read()
        if (b == -1) {
            break
        }
        bos.write(b)
    }

    bos.flush()
    val bytes = bos.toByteArray()
    inputStream.close()

    return bytes
}
