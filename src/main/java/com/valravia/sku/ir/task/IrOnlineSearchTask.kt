/*
 * Watches one server for IR config events and posts an offline event once they stop. The
 * constructor registers on the default EventBus; run then blocks its thread polling a timestamp
 * that the subscriber refreshes on matching events, and finally unregisters and reports the server
 * offline.
 */
package com.valravia.sku.ir.task

import com.valravia.sku.ir.event.IrOfflineEvent
import com.valravia.sku.ir.event.ReceiveIrConfigEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.abs

class IrOnlineSearchTask(private val serverIp: String): Runnable {
    @Volatile private var eventReceivedTimeInMillis = 0L
    init {
        EventBus.getDefault().register(this)
    }
    override fun run() {
        // Reports the server offline once no config event has arrived for more than 4 seconds
        eventReceivedTimeInMillis = System.currentTimeMillis()
        while(abs(eventReceivedTimeInMillis - System.currentTimeMillis()) <= 4000) {
            // With a 500 ms poll, the offline event comes between 4 and about 4.5 seconds after
            // the last matching event.
            Thread.sleep(500)
        }
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(IrOfflineEvent(serverIp))
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onIrConfigEvent(event: ReceiveIrConfigEvent) {
        if (event.ip == serverIp) {
            eventReceivedTimeInMillis = System.currentTimeMillis()
        }
    }
}
