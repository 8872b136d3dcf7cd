/*
 * Carries a thread name and an integer panel type for stopping UDP receiving.
 */
package com.valravia.sku.wifi.udp.events

class StopUDPReceiveEvent(
        val threadName: String,
        val panelType: Int
)
