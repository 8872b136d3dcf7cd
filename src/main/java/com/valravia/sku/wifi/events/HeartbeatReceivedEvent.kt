/*
 * Carries the IP of a heartbeat sender and when it arrived.
 */
package com.valravia.sku.wifi.events

data class HeartbeatReceivedEvent(
        val ip: String,
        val receiveTimestamp: Long
)
