package com.valravia.sku.device.events

/**
 * 设备在线离线状态发生改变
 */
class DeviceOnlineEvent(val onlineState: MutableMap<String, Boolean>)
