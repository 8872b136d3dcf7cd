package com.valravia.sku.device.events

/**
 * 设备语音开关控制状态改变
 */
class DeviceVoiceSwitchStateChangedEvent
