/*
 * Lets a caller react to the user's answer in the add-device prompt, with one method per outcome.
 */
package com.valravia.sku.ir.callback

/**
 * description : 增加设备窗口，是否同意添加设备
 */
interface IrDeviceAddRespCallback{

    fun onConfirmed()
    fun onRejected()
}
