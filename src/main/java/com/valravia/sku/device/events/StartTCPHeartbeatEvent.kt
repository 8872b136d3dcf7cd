package com.valravia.sku.device.events

/**
 * 用于开始 TCP 心跳的事件
 */
class StartTCPHeartbeatEvent(val ip: String)
