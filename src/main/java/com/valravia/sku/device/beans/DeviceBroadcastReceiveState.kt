/*
 * Mutable record pairing a device IP with its broadcast and receive timestamps.
 */
package com.valravia.sku.device.beans

data class DeviceBroadcastReceiveState(
        var ip: String,
        var broadcastTime: Long,
        var receiveTime: Long
)
