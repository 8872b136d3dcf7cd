/*
 * Collects the ports and single-byte codes used in the TCP and UDP messages exchanged with the
 * main panel, extending panels and remote controls. The groups are command types, curtain actions,
 * indexes and counts, appearance codes, panel key functions, extending panel types, remote
 * functions and bind operations. Numbers repeat across groups, so a byte only has meaning next to
 * its command type. The two extending panel types are Int rather than Byte because 0x80 is beyond
 * Byte range. A received byte must therefore be read unsigned before it is compared with them,
 * since a signed 0x80 is -128.
 */
package com.valravia.sku.wifi

//================================ TCP =======================================================
/**遥控器或面板端口*/
const val TCP_CTRL_IR_PORT = 9099

//================================ UDP =======================================================
//主面板UDP相关
/**广播的端口 = 主面板广播的数据的端口 ＝ 我发往主面板数据的端口*/
const val BROADCAST_UDP_SEND_RECEIVE_PORT_OF_EXTENDING_PANEL = 11282

/** TP相关的功能 Byte1:命令类型*/
const val CMD_CURTAIN_TELECONTROL_CONFIGURE: Byte = 0x14
/** 唤起指定窗帘的遥控配对开关*/
const val CMD_LAUNCH_CURTAIN_TELECONTROL_PAIR: Byte = 0x15
/** 控制窗帘 Byte1:命令类型*/
const val CMD_CONTROL_CURTAIN: Byte = 0x10

/**操作主面板上绑定的入户面板*/
const val CMD_BIND_UNBIND_EXTENDING_PANEL: Byte = 0x16
/**设置情景面板上指定按键的功能*/
const val CMD_SET_PANEL_KEY_FUNCTION: Byte = 0x17
/**设备固件升级*/
const val CMD_DEVICE_FIRMWARE_UPGRADE: Byte = 0x0E

/**覆盖资料，仅绑定*/
const val CMD_BIND_UNBIND_EXTENDING_PANEL_EXPLICITLY: Byte = 0x19

/**查询面板的绑定信息*/
const val CMD_SEARCH_EXTENDING_PANEL_BOUND_INFO: Byte = 0x1A


/** 窗帘动作：开、关、停*/
const val ACTION_OPEN_CURTAIN: Byte = 0x01
/**
 * Close and stop follow open as 0x02 and 0x03, so the curtain actions run from 0x01 to 0x03 in
 * that order.
 */
const val ACTION_CLOSE_CURTAIN: Byte = 0x02
const val ACTION_STOP_CURTAIN: Byte = 0x03

/** 设备标识，面板1*/
const val DEVICE_CURTAIN_INDEX_1: Byte = 0x01
/** 设备标识，面板2*/
const val DEVICE_CURTAIN_INDEX_2: Byte = 0x02

/** 窗帘1、2对应的按键号*/
const val DEVICE_CURTAIN_1_KEY_NUM: Byte = 0x04
/**
 * Curtain 2 uses key 0x05, the same value as NO_PANEL_KEY_RIGHT_MIDDLE, just as curtain 1's 0x04
 * equals NO_PANEL_KEY_RIGHT_BOTTOM.
 */
const val DEVICE_CURTAIN_2_KEY_NUM: Byte = 0x05

/** 唤起设备配对的自定义标签*/
const val BROADCAST_TYPE_SHOW_ME: Byte = 0xFE.toByte()

/** 窗帘一段*/
const val CURTAIN_COUNT_1: Byte = 0x01
/** 窗帘两段*/
const val CURTAIN_COUNT_2: Byte = 0x02

/** 不带或者不要窗帘*/
const val CURTAIN_COUNT_0: Byte = 0x00


/** 外观识别码-布窗帘的图标*/
const val CHANNEL_VOICE_CMD_CLOTH_CURTAIN: Byte = 0x1C

/** 外观识别码-纱窗帘的图标*/
const val CHANNEL_VOICE_CMD_YARN_CURTAIN: Byte = 0x1D

/** 外观识别码-用着窗帘的图标*/
const val CHANNEL_VOICE_CMD_WINDOW_CURTAIN: Byte = 0x1E

/**
 * Zero is the default appearance code and lies outside the 0x1C to 0x1E range of the three named
 * curtain icons.
 */
const val CHANNEL_VOICE_CMD_WINDOW_CURTAIN_DEFAULT: Byte = 0x00

/**
 * Key value 0x04, equal to DEVICE_CURTAIN_1_KEY_NUM and to PANEL_KEY_FUNCTION_TURN_ON_ALL_LIGHTS.
 */
const val NO_PANEL_KEY_RIGHT_BOTTOM: Byte = 0x04

/**
 * Key value 0x05, equal to DEVICE_CURTAIN_2_KEY_NUM and to PANEL_KEY_FUNCTION_TURN_OFF_ALL_LIGHTS.
 */
const val NO_PANEL_KEY_RIGHT_MIDDLE: Byte = 0x05

//情景面板按键功能-----------------------------------------------
/**无动作*/
const val PANEL_KEY_FUNCTION_NOTHING: Byte = 0x00

/**控制窗帘路1*/
const val PANEL_KEY_FUNCTION_CONTROL_CURTAIN_1: Byte = 0x01

/**控制窗帘2路*/
const val PANEL_KEY_FUNCTION_CONTROL_CURTAIN_2: Byte = 0x02

/**开或关所有照明*/
const val PANEL_KEY_FUNCTION_TURN_ON_OR_OFF_ALL_LIGHTS: Byte = 0x03

/**开所有照明*/
const val PANEL_KEY_FUNCTION_TURN_ON_ALL_LIGHTS: Byte = 0x04

/**关所有照明*/
const val PANEL_KEY_FUNCTION_TURN_OFF_ALL_LIGHTS: Byte = 0x05

/**长按切换语音功能*/
const val PANEL_KEY_FUNCTION_LONG_PRESS_TO_SWITCH_VOICE_FUNCTION: Byte = 0x06

/**短按切换到路1*/
const val PANEL_KEY_FUNCTION_SHORT_PRESS_TO_SWITCH_ROAD_1: Byte = 0x07

/**短按切换到路2*/
const val PANEL_KEY_FUNCTION_SHORT_PRESS_TO_SWITCH_ROAD_2: Byte = 0x08

/**短按切换到路3*/
const val PANEL_KEY_FUNCTION_SHORT_PRESS_TO_SWITCH_ROAD_3: Byte = 0x09


//主面板绑定的面板类型

/**类型值为0的面板等于B面板*/
const val EXTENDING_PANEL_TYPE_BD = 0x00

/**类型值为128的面板等于C面板*/
const val EXTENDING_PANEL_TYPE_CD = 0x80


// 遥控器动作
const val IR_FUNC_ONLY_CTRL_AIR_CONDITIONER: Byte = 0x01 // 只遥控空调
const val IR_FUNC_ONLY_CTRL_FAN: Byte = 0x02 // 只遥控风扇
/**
 * The value 0x03 is the bitwise OR of the two single-device codes, 0x01 | 0x02.
 */
const val IR_FUNC_CTRL_AIR_CONDITIONER_AND_FAN: Byte = 0x03 // 遥控空调、风扇两者

// 遥控器和面板关于情景按钮操作
const val OP_MAIN_PANEL_UNBIND_EXTENDING_PANEL: Byte = 0x00 // 解绑定情景面板
/**
 * Only 0x00 and 0x01 are defined for this operation byte.
 */
const val OP_MAIN_PANEL_BIND_EXTENDING_PANEL: Byte = 0x01 // 绑定情景面板

//最多绑定的情景面板的个数
const val MAX_COUNT_OF_EXTENDING_PANEL_BOUND: Byte = 0x02
