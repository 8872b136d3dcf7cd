/*
 * Carries the time, as a Long, when a UDP broadcast was sent.
 */
package com.valravia.sku.wifi.udp.events

class UDPBroadcastSentEvent(
        val broadcastTime: Long
)
