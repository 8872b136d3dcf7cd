package com.valravia.sku.device.services

/**
 * 设备定时开关配置接口
 */
interface ITCPDeviceTimeService {

    /**
     * 配置定时开关
     */
    fun configureDeviceTime( sun: Boolean, mon: Boolean, tue: Boolean,
                              wed: Boolean, thu: Boolean,
                              fri: Boolean, sat: Boolean,
                             startHour: Int, startMin: Int,
                             endHour: Int, endMin: Int,
                             ip: String)
}
