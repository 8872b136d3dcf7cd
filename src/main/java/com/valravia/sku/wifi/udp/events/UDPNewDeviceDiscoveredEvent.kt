/*
 * Carries the Device found as new during UDP discovery.
 */
package com.valravia.sku.wifi.udp.events

import com.valravia.sku.entity.Device

class UDPNewDeviceDiscoveredEvent(
        val device: Device
)
