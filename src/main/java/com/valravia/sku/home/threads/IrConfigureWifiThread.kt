/*
 * Runs an EsptouchTask on its own thread to send Wi-Fi credentials, and posts IrConfigureWifiEvent
 * on the default EventBus each time the task's listener fires. The instance registers with
 * EventBus as soon as it is constructed, before run starts, so a CancelConfigureNetworkEvent can
 * interrupt the task. It unregisters after the listener fires or after a cancel, whichever comes
 * first, and the isRegistered checks keep a second unregister harmless.
 */
package com.valravia.sku.home.threads

import android.content.Context
import com.valravia.sku.device.events.CancelConfigureNetworkEvent
import com.valravia.sku.home.events.IrConfigureWifiEvent
import com.espressif.iot.esptouch.EsptouchTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IrConfigureWifiThread(
    private val cxt:Context,
    private val ssid:ByteArray,
    private val bssid:ByteArray,
    private val password:ByteArray,
    private val deviceCount:ByteArray,
    private val broadcast:ByteArray
) : Thread() {
    private lateinit var task:EsptouchTask
    private val eventBus = EventBus.getDefault()

    init {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun run() {
        super.run()
        // An empty count becomes -1. Otherwise the bytes are read as decimal text, so the bytes of
        // "3" give 3.
        val dCount = if (deviceCount.isEmpty()) {
            -1
        } else {
            String(deviceCount).toInt()
        }
        task = EsptouchTask(ssid, bssid, password, cxt)
        // Broadcast mode is on only when the first byte equals 1.
        task.setPackageBroadcast(broadcast[0].toInt() == 1)
        task.setEsptouchListener {
            EventBus.getDefault().post(IrConfigureWifiEvent())
            unregister()
        }
        task.executeForResults(dCount)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onConfiguringCancelled(e: CancelConfigureNetworkEvent) {
        task.interrupt()
        unregister()
    }

    private fun unregister() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }
}
