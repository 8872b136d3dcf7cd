/*
 * Turns panel actions into ready-to-send datagrams. Each function packs its arguments into a small
 * byte payload and passes it, with a command code, to DatagramUtil.wrapTCPCommand, except
 * showExtendingPanel, which uses wrapUDPCommand with a broadcast type. The functions keep no state
 * and can be called in any order, and the caller sends the returned bytes. Curtain and key
 * payloads hold their byte arguments in argument order.
 */
package com.valravia.sku.wifi.util

import com.valravia.sku.wifi.ACTION_CLOSE_CURTAIN
import com.valravia.sku.wifi.ACTION_OPEN_CURTAIN
import com.valravia.sku.wifi.ACTION_STOP_CURTAIN
import com.valravia.sku.wifi.BROADCAST_TYPE_SHOW_ME
import com.valravia.sku.wifi.CMD_BIND_UNBIND_EXTENDING_PANEL
import com.valravia.sku.wifi.CMD_BIND_UNBIND_EXTENDING_PANEL_EXPLICITLY
import com.valravia.sku.wifi.CMD_CONTROL_CURTAIN
import com.valravia.sku.wifi.CMD_CURTAIN_TELECONTROL_CONFIGURE
import com.valravia.sku.wifi.CMD_DEVICE_FIRMWARE_UPGRADE
import com.valravia.sku.wifi.CMD_LAUNCH_CURTAIN_TELECONTROL_PAIR
import com.valravia.sku.wifi.CMD_SEARCH_EXTENDING_PANEL_BOUND_INFO
import com.valravia.sku.wifi.CMD_SET_PANEL_KEY_FUNCTION
import com.valravia.sku.wifi.IR_FUNC_CTRL_AIR_CONDITIONER_AND_FAN
import com.valravia.sku.wifi.OP_MAIN_PANEL_BIND_EXTENDING_PANEL
import com.valravia.sku.wifi.OP_MAIN_PANEL_UNBIND_EXTENDING_PANEL

fun upgradeDeviceFirmware(firmwareInfo: ByteArray): ByteArray = DatagramUtil.wrapTCPCommand(CMD_DEVICE_FIRMWARE_UPGRADE, firmwareInfo)

fun openCurtain(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        CMD_CONTROL_CURTAIN, byteArrayOf(curtainIndex, ACTION_OPEN_CURTAIN))

fun closeCurtain(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        CMD_CONTROL_CURTAIN, byteArrayOf(curtainIndex, ACTION_CLOSE_CURTAIN))

fun stopCurtain(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        CMD_CONTROL_CURTAIN, byteArrayOf(curtainIndex, ACTION_STOP_CURTAIN))

fun launchCurtainTelecontrolPair(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        CMD_LAUNCH_CURTAIN_TELECONTROL_PAIR, byteArrayOf(curtainIndex))

fun mainPanelBindExtendingPanel(macAddress: ByteArray): ByteArray {
    // The payload is one operation byte followed by a six-byte MAC slot, so a MAC longer than six
    // bytes makes arraycopy throw and a shorter one leaves the tail zero.
    val buf = ByteArray(7)
    buf[0] = OP_MAIN_PANEL_BIND_EXTENDING_PANEL
    System.arraycopy(macAddress, 0, buf, 1, macAddress.size)
    return DatagramUtil.wrapTCPCommand(CMD_BIND_UNBIND_EXTENDING_PANEL, buf)
}

fun mainPanelBindOrUnbindIr(flag: Boolean = true, macAddress: ByteArray,
                            irFunc: Byte = IR_FUNC_CTRL_AIR_CONDITIONER_AND_FAN): ByteArray {
    // The layout is the operation byte at 0, the MAC at 1 through 6 and the IR function at 7, so
    // the MAC must fit in six bytes or arraycopy throws.
    val buf = ByteArray(8)
    // Both binding and unbinding travel under the explicit command code below; only this byte
    // tells them apart.
    buf[0] = if (flag) OP_MAIN_PANEL_BIND_EXTENDING_PANEL else OP_MAIN_PANEL_UNBIND_EXTENDING_PANEL
    System.arraycopy(macAddress, 0, buf, 1, macAddress.size)
    buf[7] = irFunc
    return DatagramUtil.wrapTCPCommand(CMD_BIND_UNBIND_EXTENDING_PANEL_EXPLICITLY, buf)
}

// Same command as binding; the leading 0 flag requests the unbind.
fun mainPanelUnbindExtendingPanel(macAddress: ByteArray): ByteArray {
    val buf = ByteArray(7)
    buf[0] = OP_MAIN_PANEL_UNBIND_EXTENDING_PANEL
    System.arraycopy(macAddress, 0, buf, 1, macAddress.size)
    return DatagramUtil.wrapTCPCommand(CMD_BIND_UNBIND_EXTENDING_PANEL, buf)
}

/**
 * The request carries only the command code and no payload.
 */
fun mainPanelSearchExtendingPanelsBound(): ByteArray = DatagramUtil.wrapTCPCommand(
        CMD_SEARCH_EXTENDING_PANEL_BOUND_INFO, null)

fun setPanelKeyFunction(index: Byte, function: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        CMD_SET_PANEL_KEY_FUNCTION, byteArrayOf(index, function))

fun configureCurtainTelecontrolFunction(count: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        CMD_CURTAIN_TELECONTROL_CONFIGURE, byteArrayOf(count))

/**
 * ByteUtil.toMacAddress turns the MAC string into bytes, which are sent through the UDP wrapper
 * instead of the TCP one.
 */
fun showExtendingPanel(extendingPanelMac: String): ByteArray = DatagramUtil.wrapUDPCommand(
        BROADCAST_TYPE_SHOW_ME, ByteUtil.toMacAddress(extendingPanelMac))
