package com.valravia.sku.device.threads

import com.valravia.sku.home.events.DeviceOnlineStateEvent
import org.greenrobot.eventbus.EventBus
import java.io.EOFException
import java.io.IOException
import java.net.Socket

class ReceiveHeartbeatRunnable(private val socket: Socket): Runnable {

    override fun run() {
        socket.inetAddress.hostAddress.also { ip ->
            try {
                // Throws if the socket was closed between the connect and this thread's start.
                val inputStream = socket.getInputStream()
                // A read timeout is also an IOException, so a silent peer ends the loop through
                // the catch, as does a peer that closes its end.
                while (socket.isConnected) {
                    val down = ByteArray(100)
                    val count = inputStream.read(down)
                    if (count == -1) throw EOFException("The panel closed the connection")
                    // down[1] is a length field, and the frame is down[1]+3 bytes: at least 7 and
                    // at most 100. Example: down[1]=4 gives a 7-byte frame.
                    if (down[1] >= 7 - 3 && down[1] + 3 <= down.size) {
                        val result = ByteArray(down[1] + 3)
                        result[0] = down[0]
                        result[1] = down[1]
                        result[2] = down[2]
                        result[3] = down[3]
                        result[4] = down[4]
                        result[5] = down[5]
                        result[6] = down[6]
                        // Copies only the final byte; bytes 7 to down[1]+1 stay zero.
                        result[result[1] + 2] = down[result[1] + 2]

                        if (result[6].toInt() == 0) {
                            EventBus.getDefault().post(DeviceOnlineStateEvent(ip, true))
                        }
                    }
                }
            }
            catch (e: IOException) {
                // A socket the service closed itself (a new start, or onDestroy) is no offline report.
                if (!socket.isClosed) EventBus.getDefault().post(DeviceOnlineStateEvent(ip, false))
                // Closing the shared socket also makes the sender's next write fail.
                socket.close()
            }
        }
    }
}
