package com.valravia.sku.home.events

/**
 * 配网功能进入到了时间结束状态
 * */
class IrConfigureWifiTimeoutEvent
