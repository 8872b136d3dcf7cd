/*
 * Shared app-wide constants: the limit on extending panels to bind, minimum Wi-Fi firmware
 * versions for features, consecutive panel type codes, Byte-typed panel system states and IR
 * device type codes.
 */
package com.valravia.sku

const val MAX_SIZE_OF_EXTENDING_PANEL_TO_BE_BOUND = 2
const val MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_DOUBLE_CTRL_PANEL = 20000
const val MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_SEARCH_EXTENDING_PANEL = 20206
const val MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_IR = 20196

const val PANEL_TYPE_MAIN = 4096 // 0x1000
const val PANEL_TYPE_EXTEND = 4097 // 0x1001
const val PANEL_TYPE_IR = 4098 // 0x1002

const val PANEL_SYSTEM_STATE_NORMAL: Byte = 0
const val PANEL_SYSTEM_STATE_WIFI_UPGRADING: Byte = 1
const val PANEL_SYSTEM_STATE_MCU_UPGRADING: Byte = 2

const val IR_TYPE_AIR_CONDITIONER = 65536
const val IR_TYPE_FAN = 65537
