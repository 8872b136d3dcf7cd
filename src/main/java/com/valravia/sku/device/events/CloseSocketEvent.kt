package com.valravia.sku.device.events

/**
 * 关闭当前设备 Socket 的事件
 */
class CloseSocketEvent(val ip: String)
