package com.valravia.sku.device.events

/**
 * 针对某一个灯光配置信息的事件
 */
class DialogConfigureLampEvent(val channelNum: Int, val voiceCMD: Byte)
