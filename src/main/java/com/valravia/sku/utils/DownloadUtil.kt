package com.valravia.sku.utils

import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 *
 * @desc : 下载相关
 */
fun downloadFile(categoryId: Int, brandId: Int, url: String): String {
    val urlConn = URL(url).openConnection() as HttpURLConnection
    urlConn.apply {
        doInput = true
        doOutput = false
        connectTimeout = 5 * 1000 // 5秒连接超时
        readTimeout = 10 * 1000 // 10秒读取超时
        connect()
    }

    val externalRoot = Environment.getExternalStorageDirectory().absolutePath
    val dirPath = "$externalRoot${File.separator}com.valravia.sku${File.separator}IrDeviceBinaries${File.separator}$categoryId${File.separator}$brandId"
    val dir = File(dirPath)
    if (!dir.exists()) {
        dir.mkdirs()
    }
    val deviceDatabase = File("$dirPath${File.separator}${url.hashCode()}.bin")
    val outStream = FileOutputStream(deviceDatabase)
    try {
        while (true) {
            val b = urlConn.inputStream.read()
            if (b == -1) break
            outStream.write(b)
        }
        outStream.flush()
        urlConn.inputStream.close()
    } catch (e: IOException) {
        // A partial file would pass for a cached one on the next test.
        deviceDatabase.delete()
        throw e
    } finally {
        // Also on a timeout or a dropped connection, so neither the file nor the connection leaks.
        outStream.close()
        urlConn.disconnect()
    }

    return deviceDatabase.absolutePath
}
