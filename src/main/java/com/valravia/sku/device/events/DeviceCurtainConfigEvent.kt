package com.valravia.sku.device.events

// 窗帘配置修改
data class DeviceCurtainConfigEvent(val curtainType: Byte, val curtainNO: Byte)
