/*
 * Base device state: each subclass fixes type, and status is mutable and starts at 0.
 */
package com.valravia.sku.ir.bean

open class IrDeviceStatus(
        val type: Byte,
        var status: Byte = 0
)
