package com.valravia.sku.device.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.valravia.sku.device.threads.ReceiveHeartbeatRunnable
import com.valravia.sku.device.threads.SendHeartbeatRunnable
import com.valravia.sku.wifi.Constants
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ScheduledThreadPoolExecutor

class HeartbeatService : Service() {

    // Set and read on the main thread only; null until the first start.
    private var socket: Socket? = null
    private val threadPool = ScheduledThreadPoolExecutor(THREAD_POOL_CORE_SIZE)

    override fun onBind(intent: Intent?): IBinder? = Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The start intent must carry KEY_IP; a null intent or a missing extra throws here.
        val ip = intent?.getStringExtra(KEY_IP)!!

        // A new start replaces the previous link; closing its socket ends its heartbeat threads.
        this.socket?.close()
        val socket = Socket()
        this.socket = socket
        // Connecting runs on a pool thread because Android forbids network I/O on the main thread.
        threadPool.execute {
            try {
                // A socket that onDestroy or a new start closed before this task ran throws here.
                socket.soTimeout = 10000
                socket.tcpNoDelay = false
                socket.trafficClass = 0x14
                socket.keepAlive = true
                // Connect waits at most 2000 ms; after that, reads block at most 10000 ms
                // (soTimeout).
                socket.connect(InetSocketAddress(ip, Constants.TCP_CONTROL_PORT), Constants.TCP_TIMEOUT_IN_MILLIS)
                // Sender and receiver share this one socket, each on its own pool thread.
                this.threadPool.execute(SendHeartbeatRunnable(socket))
                this.threadPool.execute(ReceiveHeartbeatRunnable(socket))
            }
            catch (e: IOException) {
                // A failed set-up or connect (timeout, refused, or closed by onDestroy or a new
                // start) closes the socket, so no heartbeat threads start.
                socket.close()
            }
        }
        // The system does not restart the service after killing it, so it is never re-run with a
        // null intent.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        socket?.let {
            if (!it.isClosed) it.close()
        }
        // shutdown lets running tasks finish and accepts no new ones.
        threadPool.shutdown()
    }

    inner class Binder: android.os.Binder() {
        fun getService(): HeartbeatService = this@HeartbeatService
    }

    companion object {
        @JvmField
        var KEY_IP = "key_ip"

        private var THREAD_POOL_CORE_SIZE = 20
    }
}
