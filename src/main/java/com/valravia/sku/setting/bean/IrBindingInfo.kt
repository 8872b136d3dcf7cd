/*
 * Describes an IR device by name, IP and MAC. Its bound flag is mutable so an adapter can change
 * it in place.
 */
package com.valravia.sku.setting.bean

data class IrBindingInfo(val name: String, val ip: String, val mac: String, var bound: Boolean = false) {
    override fun toString(): String {
        return "IrBindingInfo{name = $name, ip = $ip, mac = $mac, bound = $bound}"
    }
}
