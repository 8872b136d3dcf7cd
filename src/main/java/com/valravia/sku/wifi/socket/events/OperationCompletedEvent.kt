/*
 * Pairs a device IP with the TCPDeviceResp of a completed operation.
 */
package com.valravia.sku.wifi.socket.events

import com.valravia.sku.wifi.beans.TCPDeviceResp

class OperationCompletedEvent(
        val ip: String,
        val resp: TCPDeviceResp
)
