package com.valravia.sku.device.events

import com.valravia.sku.entity.Device

/**
 * 设备属性状态改变事件
 */
class DeviceStateChangedEvent(val command: Byte, val device: Device)
