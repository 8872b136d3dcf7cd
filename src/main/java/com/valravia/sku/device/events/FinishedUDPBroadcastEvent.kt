package com.valravia.sku.device.events

/**
 * 用于控制当前页面设备的 UDP 搜索可以暂停了
 */
class FinishedUDPBroadcastEvent
