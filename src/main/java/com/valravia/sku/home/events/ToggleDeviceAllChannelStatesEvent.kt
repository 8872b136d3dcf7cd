/*
 * Event carrying a device IP and its channel states as byte pairs.
 */
package com.valravia.sku.home.events

class ToggleDeviceAllChannelStatesEvent(
    val ip: String,
    val allChannelStates: List<Pair<Byte, Byte>>
)
