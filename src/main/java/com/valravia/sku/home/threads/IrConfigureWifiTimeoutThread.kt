/*
 * Sleeps 30 seconds on its own thread, then posts IrConfigureWifiTimeoutEvent on the default
 * EventBus.
 */
package com.valravia.sku.home.threads

import com.valravia.sku.home.events.IrConfigureWifiTimeoutEvent
import org.greenrobot.eventbus.EventBus

class IrConfigureWifiTimeoutThread : Thread() {
    override fun run() {
        super.run()
        sleep(30 * 1000)
        EventBus.getDefault().post(IrConfigureWifiTimeoutEvent())
    }
}
