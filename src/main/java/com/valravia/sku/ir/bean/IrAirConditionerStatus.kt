/*
 * Air-conditioner state held as four bytes, on top of the base status with type 0.
 */
package com.valravia.sku.ir.bean

import com.valravia.sku.ir.IR_CONFIG_AIR_CONDITIONER_ON

class IrAirConditionerStatus(
        val switch: Byte,
        val mode: Byte,
        val speed: Byte,
        val temp: Byte
) : IrDeviceStatus(0) {

    val isOn
        get() = switch == IR_CONFIG_AIR_CONDITIONER_ON

    override fun toString(): String {
        return "IrAirConditionerStatus{type = $type, status = $status, switch = $switch, mode = $mode, speed = $speed, temp = $temp}"
    }

    override fun equals(other: Any?): Boolean {
        // Only the four bytes are compared; the inherited type and status are ignored.
        if (other == null || other !is IrAirConditionerStatus) return false
        return switch == other.switch && mode == other.mode && speed == other.speed && temp == other.temp
    }

    override fun hashCode(): Int {
        // A Byte times an Int gives an Int, so switch 1, mode 2, speed 3 and temp 4 give 31 + 74 +
        // 51 + 44 = 200.
        return switch * 31 + mode * 37 + speed * 17 + temp * 11
    }
}
