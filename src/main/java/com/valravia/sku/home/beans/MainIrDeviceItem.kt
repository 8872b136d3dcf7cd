/*
 * Value holder for one device at an IR address. It builds a display label, picks an icon resource
 * by type, and compares and hashes all four properties so that items work in hash-based
 * collections.
 */
package com.valravia.sku.home.beans

import com.valravia.sku.IR_TYPE_AIR_CONDITIONER
import com.valravia.sku.IR_TYPE_FAN
import com.valravia.sku.R

data class MainIrDeviceItem(
        val irIP: String,
        val type: Int,
        var name: String,
        var configured: Boolean = false) {

    override fun toString(): String {
        return "MainIrDeviceItem{" +
                "irIP = $irIP" +
                ", type = $type" +
                ", name = $name" +
                ", configured = $configured" +
                '}'
    }

    /**
     * Configured items get 遥控器 appended to name, and unconfigured items show name unchanged.
     */
    internal fun displayName() = if (configured) {
        name + "遥控器"
    } else {
        name
    }

    // 65536: air conditioning, 65537: fan
    internal fun obtainIcon() = when (type) {
        IR_TYPE_AIR_CONDITIONER -> R.drawable.air
        IR_TYPE_FAN -> R.drawable.fan
        else -> {
            // Only the two IR type constants have an icon, so callers must never pass any other
            // type here.
            throw UnsupportedOperationException()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && other is MainIrDeviceItem) {
            return irIP == other.irIP &&
                    type == other.type &&
                    name == other.name &&
                    configured == other.configured
        }

        return false
    }

    override fun hashCode(): Int {
        return type * 31 +
            name.hashCode() * 17 +
            configured.hashCode() * 11 +
            irIP.hashCode() * 37
    }
}
