/*
 * Describes one IR panel by name, MAC, IP and panel type, together with the devices configured on
 * it. equals and hashCode are written by hand because a data class compares an Array property by
 * reference. Here the device arrays are compared element by element in order, and the hash sums
 * the device hashes, so equal items always hash alike.
 */
package com.valravia.sku.home.beans

import com.valravia.sku.PANEL_TYPE_EXTEND
import com.valravia.sku.PANEL_TYPE_IR
import com.valravia.sku.PANEL_TYPE_MAIN

data class MainIrItem(
    /**
     * 红外面板名称
     * */
    var name: String,

    /**
     * 红外面板mac
     * */
    val mac: String,

    /**
     * IP地址
     * */
    val ip: String,

    /**
     * 面板类型
     * */
    val panelType: Int = PANEL_TYPE_IR,

    /**
     * 当前模块已经配置的设备信息
     * */
    val irDevicesConfigs: Array<MainIrDeviceItem>) {

    override fun toString(): String {
        return "MainIrItem{" +
                "name = $name" +
                ", mac = $mac" +
                ", ip = $ip" +
                ", panelType = ${when (panelType) {
                    PANEL_TYPE_MAIN -> "主面板"
                    PANEL_TYPE_EXTEND -> "扩展面板"
                    PANEL_TYPE_IR -> "红外扩展模块"
                    else -> "Unknown Panel"
                }}" +
                '}'
    }

    override fun equals(other: Any?): Boolean {
        var isEqual = false
        if (other != null && other is MainIrItem) {
            isEqual = name == other.name &&
                    mac == other.mac &&
                    ip == other.ip &&
                    panelType == other.panelType &&
                    irDevicesConfigs.size == other.irDevicesConfigs.size
            var i = 0
            for (item in irDevicesConfigs) {
                // Once isEqual is false, && short-circuits, so other's array is never indexed past
                // its size when the lengths differ.
                isEqual = isEqual && (item == other.irDevicesConfigs[i])
                i++
            }
        }

        return isEqual
    }

    override fun hashCode(): Int {
        var i = 0
        for (item in irDevicesConfigs) {
            i += item.hashCode()
        }
        return name.hashCode() * 31 + mac.hashCode() * 17 + ip.hashCode() * 11 + panelType + i * 37
    }
}
