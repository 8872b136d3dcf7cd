package com.valravia.sku.device.events

/**
 * 修改设备名称
 */
class DialogModifyDeviceNameEvent(val name: String)
