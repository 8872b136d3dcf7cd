/*
 * Data class carrying the Device of a discovered main panel.
 */
package com.valravia.sku.wifi.udp.events

import com.valravia.sku.entity.Device

data class MainPanelDiscoveredEvent(
        val device: Device
)
