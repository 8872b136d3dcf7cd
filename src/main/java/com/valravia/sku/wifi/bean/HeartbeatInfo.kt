/*
 * Holds an IP and the time its last heartbeat arrived. The time defaults to the INVALID_TIMESTAMP
 * sentinel, and toString adds the absolute gap to now.
 */
package com.valravia.sku.wifi.bean

import kotlin.math.abs

data class HeartbeatInfo(
        val ip: String,
        var lastReceiveTimestamp: Long = INVALID_TIMESTAMP
) {

    companion object {
        @JvmField
        var INVALID_TIMESTAMP: Long = -100
    }

    override fun toString(): String {
        return "HeartbeatInfo(ip='$ip', lastReceiveTimestamp=$lastReceiveTimestamp), " +
                "distance=${abs(lastReceiveTimestamp - System.currentTimeMillis())}"
    }
}
