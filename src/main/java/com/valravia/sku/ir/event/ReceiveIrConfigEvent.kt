/*
 * Pairs a sender IP with IR device statuses; array compared by reference.
 */
package com.valravia.sku.ir.event

import com.valravia.sku.ir.bean.IrDeviceStatus

class ReceiveIrConfigEvent(val ip: String, val array: Array<IrDeviceStatus>)
