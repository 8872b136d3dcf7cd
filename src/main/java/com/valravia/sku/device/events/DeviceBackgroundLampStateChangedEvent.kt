package com.valravia.sku.device.events

/**
 * 设备背灯灯光状态改变
 */
class DeviceBackgroundLampStateChangedEvent
