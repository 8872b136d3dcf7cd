/*
 * Holds the fixed protocol values used by the SKU Wi-Fi code: TCP and UDP port numbers, timing and
 * size limits, broadcast type bytes, and the command codes. TCPDeviceResp compares those command
 * codes against a response's type byte. Every member is a compile-time constant, and the private
 * constructor keeps the class from being instantiated. The TCP timeout works out to 2000
 * milliseconds, and the largest accepted command data is 100 bytes.
 */
package com.valravia.sku.wifi;

/**
 * The UDP receive and send ports share the value 11281. The command codes run from 0 to 13 and
 * each fits in one byte. The look-for-device broadcast type 0xFF is stored as the byte -1, so it
 * must be compared as a byte, not as an int.
 */
public final class Constants {

    /**
     * 禁止构造
     */
    private Constants() {
    }


    /**
     * 与SKU接口用的TCP的长链接接口
     */
    public static final int TCP_CONTROL_PORT = 18112;

    /**
     * TCP网络请求等待超时时长
     */
    public static final int TCP_TIMEOUT_IN_MILLIS = 2 * 1000;

    /**
     * 定时发送心跳包的间隔
     */
    public static final int TCP_HEARTBEAT_DELAY = 5;

    /**
     * 命令最大可接受Data字节长度
     */
    public static final int TCP_MAX_ACCEPTABLE_DATA_LENGTH = 100;


    /**
     * 与SKU接口用的UDP的接收端口
     */
    public static final int BROADCAST_UDP_RECEIVE_PORT = 11281;

    /**
     * 与SKU接口用的广播UDP的端口
     */
    public static final int BROADCAST_UDP_SEND_PORT = 11281;


    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////广播类型定义//////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    /**
     * 用于搜寻网络内的设备
     */
    public static final byte BROADCAST_TYPE_LOOK_FOR_DEVICE = (byte) 0xFF;

    /**
     * 预留
     */
    public static final byte BROADCAST_TYPE_RESERVED_0 = 0;

    /**
     * 预留
     */
    public static final byte BROADCAST_TYPE_RESERVED_1 = 1;

    /**
     * 预留
     */
    public static final byte BROADCAST_TYPE_RESERVED_2 = 2;



    /////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////指令类型定义////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    /**
     * packet作为心跳包
     */
    public static final byte CMD_HEARTBEAT = 0;

    /**
     * 寻找机壳IP
     */
    public static final byte CMD_LOOK_FOR_THING_IP = 1;

    /**
     * 静态IP配置
     */
    public static final byte CMD_STATIC_IP_BINDING = 2;

    /**
     * 机壳名称修改
     */
    public static final byte CMD_MODIFY_THING_NAME = 3;

    /**
     * 所有通道配置打开延时时间
     */
    public static final byte CMD_ALL_OPEN_DELAY_CONFIG = 4;

    /**
     * 所有通道配置关闭延时时间
     */
    public static final byte CMD_ALL_CLOSE_DELAY_CONFIG = 5;

    /**
     * 配置按键背景灯
     */
    public static final byte CMD_CONFIGURE_KEY_BACKGROUND_COLOR = 6;

    /**
     * 控制所有按键的背光特效
     */
    public static final byte CMD_CONFIGURE_KEY_BACKGROUND_EFFECT = 7;

    /**
     * 语音控制开关
     */
    public static final byte CMD_CONFIGURE_VOICE_SWITCH = 8;

    /**
     * 语音反馈控制开关
     */
    public static final byte CMD_CONFIGURE_VOICE_ANSWER_SWITCH = 9;

    /**
     * 配置语音开关定时时间，以及定时的动作状态
     */
    public static final byte CMD_CONFIGURE_VOICE_SWITCH_TIMER = 10;

    /**
     * 控制通道状态
     */
    public static final byte CMD_CONTROL_CHANNEL_STATE = 11;

    /**
     *配置机壳语音指令
     */
    public static final byte CMD_CONFIGURE_THING_VOICE_COMMAND = 12;

    /**
     * 背光灯开关
     */
    public static final byte CMD_CONTROL_BACKGROUND_LIGHT_SWITCH = 13;

}
