package com.valravia.sku.device.events

/**
 * 更新语音命令事件
 */
class VoiceCommandEvent(val ip: String, val command: ByteArray)
