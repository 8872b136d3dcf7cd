package com.valravia.sku.wifi.util

fun upgradeDeviceFirmware(firmwareInfo: ByteArray): ByteArray = DatagramUtil.wrapTCPCommand(14, firmwareInfo)

/**
 * Open, close and stop share command 16, and the second byte (1, 2, 3) selects the action.
 */
fun openCurtain(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        16, byteArrayOf(curtainIndex, 1))

fun closeCurtain(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        16, byteArrayOf(curtainIndex, 2))

fun stopCurtain(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        16, byteArrayOf(curtainIndex, 3))

fun launchCurtainTelecontrolPair(curtainIndex: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        21, byteArrayOf(curtainIndex))

fun mainPanelBindExtendingPanel(macAddress: ByteArray): ByteArray {
    val buf = ByteArray(7)
    buf[0] = 1
    // Payload is the flag byte plus six MAC bytes, so a MAC longer than six bytes makes arraycopy
    // throw and a shorter one leaves trailing zeros.
    System.arraycopy(macAddress, 0, buf, 1, macAddress.size)
    return DatagramUtil.wrapTCPCommand(22, buf)
}

fun mainPanelBindOrUnbindIr(flag: Boolean = true, macAddress: ByteArray,
                            irFunc: Byte = 3): ByteArray {
    // Layout is the flag at 0, the MAC at 1..6 and the IR function at 7. A MAC over six bytes
    // would overwrite or overflow the function slot.
    val buf = ByteArray(8)
    buf[0] = if (flag) 1 else 0
    System.arraycopy(macAddress, 0, buf, 1, macAddress.size)
    buf[7] = irFunc
    return DatagramUtil.wrapTCPCommand(25, buf)
}

// Same command as binding; the leading 0 flag requests the unbind.
fun mainPanelUnbindExtendingPanel(macAddress: ByteArray): ByteArray {
    val buf = ByteArray(7)
    buf[0] = 0
    System.arraycopy(macAddress, 0, buf, 1, macAddress.size)
    return DatagramUtil.wrapTCPCommand(22, buf)
}

/**
 * This command has no payload, so null is passed.
 */
fun mainPanelSearchExtendingPanelsBound(): ByteArray = DatagramUtil.wrapTCPCommand(
        26, null)

fun setPanelKeyFunction(index: Byte, function: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        23, byteArrayOf(index, function))

fun configureCurtainTelecontrolFunction(count: Byte): ByteArray = DatagramUtil.wrapTCPCommand(
        20, byteArrayOf(count))

fun showExtendingPanel(extendingPanelMac: String): ByteArray = DatagramUtil.wrapUDPCommand(
        -2, ByteUtil.toMacAddress(extendingPanelMac))
