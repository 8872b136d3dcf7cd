package com.valravia.sku.device.services

/**
 *
 * 终端连网类设备的TCP控制接口
 */

interface ITCPConnectivityService {
    /**
     * 获取IP/子网掩码/网关
     */
    fun obtainIPAndMaskAndGateway(ip: String)

    /**
     * 关闭TCP连接
     */
    fun close(ip: String)

    /**
     * 配置通道状态
     */
    fun configureChannelState(position: Int, on: Boolean, ip: String)

    /**
     * 开关背景灯
     */
    fun switchBackgroundLamp(on: Boolean, ip: String)

    /**
     * 修改设备名称
     */
    fun modifyDeviceName(newName: String, ip: String)

    /**
     * 配置按键功能
     */
    fun configureKeyFunction(ip: String, function: Byte, panelKeyNO: Byte)

    /**
     * 配置所有通道的状态
     */
    fun configureAllChannelState(data: List<Pair<Byte, Byte>>, ip: String)

    /**
     * 配置语音语气开关
     */
    open fun configureVoiceRespSwitch(on: Boolean, ip: String)

    /**
     * 配置语音开关
     */
    open fun configureVoiceSwitch(on: Boolean, ip: String)

    /**
     * 发布绑定扩展面板命令
     */
    fun launchBindExtendingPanel(ip: String, macAddress: String)

    /**
     * 发布解绑扩展面板命令
     */
    fun launchUnbindExtendingPanel(ip: String, macAddress: String)

    /**
     * 发送停止窗帘命令
     */
    fun stopCurtain(ip: String, index: Byte)

    /**
     * 发送打开窗帘命令
     */
    fun openCurtain(ip: String, index: Byte)

    /**
     * 发送关闭窗帘命令
     */
    fun closeCurtain(ip: String, index: Byte)

    /**
     * 启动窗帘对码
     */
    fun launchCurtainTelecontrolPair(ip: String, index: Byte)
}
