package com.valravia.sku.device.events

/**
 * 设备语音应答的开关状态发生了改变
 */
class DeviceVoiceRespSwitchStateChangedEvent
