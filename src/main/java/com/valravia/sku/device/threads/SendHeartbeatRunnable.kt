/*
 * Writes a heartbeat packet to a connected socket every five seconds until a write fails or the
 * thread is interrupted.
 */
package com.valravia.sku.device.threads

import com.valravia.sku.util.ValraviaLog
import com.valravia.sku.wifi.util.DatagramUtil
import java.io.IOException
import java.net.Socket

class SendHeartbeatRunnable(
        private val socket: Socket
): Runnable {

    private lateinit var heartbeatData: ByteArray

    override fun run() {
        try {
            val outputStream = socket.getOutputStream()
            while (true) {
                heartbeatData = DatagramUtil.wrapTCPHeartbeat()
                ValraviaLog.printTCPCommandLog(heartbeatData)
                outputStream.write(heartbeatData)
                outputStream.flush()
                // When the socket is closed elsewhere, the next write throws, so the loop ends
                // within about five seconds.
                Thread.sleep(5000)
            }
        }
        catch (e: IOException) {
            // socket is closed.
        }
        catch (e: InterruptedException) {
            // thread was interrupted.
        }
    }
}
