/*
 * Each timer run compares the HeartbeatInfo timestamp with now. Once the absolute gap passes 15000
 * ms, the task posts MainPanelOfflineEvent and cancels itself.
 */
package com.valravia.sku.wifi.task

import com.valravia.sku.wifi.bean.HeartbeatInfo
import com.valravia.sku.wifi.events.MainPanelOfflineEvent
import java.util.TimerTask
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus

class HeartbeatCheckTask(private val heartbeatInfo: HeartbeatInfo) : TimerTask() {

    private companion object {
        val TAG = "HeartbeatCheckTask"
    }

    override fun run() {
        // Panel counts as offline after 15 s without a heartbeat
        if (abs(heartbeatInfo.lastReceiveTimestamp - System.currentTimeMillis()) > 15000) {
            EventBus.getDefault().post(MainPanelOfflineEvent(heartbeatInfo.ip))
            // Cancelling stops later runs, so each task posts the offline event once. With the
            // default -100 timestamp, this happens on the first run.
            cancel()
        }
    }

}
