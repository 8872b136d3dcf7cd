package com.valravia.sku.device.events

import com.valravia.sku.wifi.beans.TCPDeviceResp

/**
 * 开始执行 TCP 指令的事件
 */
class TCPExecutionEvent(val ip: String, val resp: TCPDeviceResp)
