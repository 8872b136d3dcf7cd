package com.valravia.sku.device.services

/**
 * 设备开关延时配置接口
 */
interface ITCPDeviceDelayService {

    /**
     * 配置开启延时
     */
    fun configureDeviceOpenDelay(allOpenDelay: ByteArray, ip: String)

    /**
     * 配置关闭延时
     */
    fun configureDeviceCloseDelay(allCloseDelay: ByteArray, ip: String)
}
