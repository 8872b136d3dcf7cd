package com.valravia.sku.device.events

// 窗帘控制
data class DeviceCurtainCtrlEvent(val action: Byte, val index: Byte)
