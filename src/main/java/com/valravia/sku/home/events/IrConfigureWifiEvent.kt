package com.valravia.sku.home.events

/**
 * 配网事件
 * */
class IrConfigureWifiEvent
