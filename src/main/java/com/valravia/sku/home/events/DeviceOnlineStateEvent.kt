/*
 * Event reporting whether the device at the given IP is online.
 */
package com.valravia.sku.home.events

class DeviceOnlineStateEvent(
    val ip: String,
    val onlineState: Boolean
)
