package com.valravia.sku.device.events

/**
 * 后台发送控制指令
 */
class ControlDeviceEvent(val data: ByteArray, val ip: String)
