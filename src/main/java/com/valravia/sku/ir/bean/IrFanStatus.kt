/*
 * Fan state with type 1; it keeps no fields of its own and compares by identity.
 */
package com.valravia.sku.ir.bean

class IrFanStatus : IrDeviceStatus(1) {

    override fun toString(): String {
        return "IrFanStatus{type = $type, status = $status}"
    }
}
