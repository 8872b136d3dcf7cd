/*
 * Carries a discovered device, typed as ExtendingPanel, in irDevice.
 */
package com.valravia.sku.wifi.udp.events

import com.valravia.sku.bean.ExtendingPanel

class IrDiscoveredEvent(
        val irDevice: ExtendingPanel
)
