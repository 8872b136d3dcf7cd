/*
 * This event holds one ip string; toString is overridden to print it with a label.
 */
package com.valravia.sku.setting.event

data class UpgradingFirmwareEvent(val ip: String) {
    override fun toString(): String {
        return "UpgradingFirmwareEvent{IP: $ip}"
    }
}
