package com.valravia.sku.device.events

/**
 * 取消配网
 */
class CancelConfigureNetworkEvent
