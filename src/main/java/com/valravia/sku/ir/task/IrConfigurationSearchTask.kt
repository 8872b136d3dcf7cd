/*
 * When run, posts one control event with an IR search request addressed to the stored server IP on
 * the default EventBus.
 */
package com.valravia.sku.ir.task

import com.valravia.sku.device.events.ControlDeviceEvent
import com.valravia.sku.ir.irSearchReq

import org.greenrobot.eventbus.EventBus

class IrConfigurationSearchTask(private val serverIP: String): Runnable {
    override fun run() {
        EventBus.getDefault().post(ControlDeviceEvent(irSearchReq(), serverIP))
    }
}
