/*
 * Holds the shared constants of the IR feature. These are the intent extra keys, the device
 * category ids, the folder name for stored IR device data, the one-byte message types, the
 * response status values, the air conditioner setting values, the fan command bytes, and the
 * allowed temperature range. DatagramWrapper puts these bytes into TLV frames, and CtrlFanActivity
 * reads the keys and the fan values.
 */
package com.valravia.sku.ir

/**
 * These keys name Intent extras. CtrlFanActivity reads the IR address under KEY_IR_IP and passes
 * KEY_CATEGORY and KEY_IR_IP on to BrandSelectActivity.
 */
const val KEY_CATEGORY = "key_category"
const val KEY_IR_IP = "key_ir_ip"
const val KEY_IR_DEVICE_BRAND = "key_ir_device_brand"
/**
 * The value is negative, so it cannot collide with the category ids below, which run from 1 to 14.
 */
const val CATEGORY_UNKNOWN = -100

////////////////////////////////////////////////////////////////////////////////////////////////////
// Profile -- IR                                                                                  //
////////////////////////////////////////////////////////////////////////////////////////////////////
const val CATEGORY_ID_AIR_CONDITIONER = 1
const val CATEGORY_ID_TV = 2
const val CATEGORY_ID_DIGITAL_SET_TOP_BOX = 3
const val CATEGORY_ID_NETWORK_BOX = 4
const val CATEGORY_ID_IPTV = 5
const val CATEGORY_ID_DVD = 6
const val CATEGORY_ID_FAN = 7
const val CATEGORY_ID_PROJECTOR = 8
const val CATEGORY_ID_STEREO_SET = 9
const val CATEGORY_ID_LAMP = 10
/**
 * This id is a separate value from CATEGORY_ID_DIGITAL_SET_TOP_BOX (3), so the two cannot be used
 * in place of each other.
 */
const val CATEGORY_ID_DIGITAL_SET_TOP_BOX_1 = 11
const val CATEGORY_ID_FLOOR_CLEAN_ROBOT = 12
const val CATEGORY_ID_AIR_CLEANER = 13
const val CATEGORY_ID_DYSON = 14


////////////////////////////////////////////////////////////////////////////////////////////////////
// IR Device Binary Repo                                                                          //
////////////////////////////////////////////////////////////////////////////////////////////////////
const val IR_DEVICE_BINARY_REPO_DIR_NAME = "IrDeviceBinaries"


///////////////////////////////////////////////////////////////////////////
// Profile -- IR Match                                                   //
///////////////////////////////////////////////////////////////////////////
// common
const val TYPE_IR_MATCH_REQ: Byte = 0x01
/**
 * Every request type fills the first byte of a tlvWrap frame.
 */
const val TYPE_IR_TEST_REQ: Byte = 0x02
const val TYPE_IR_SAVE_CODE_REPO_REQ: Byte = 0x03
const val TYPE_IR_SEARCH_REQ: Byte = 0x04
const val TYPE_IR_CTRL_REQ: Byte = 0x05
const val TYPE_IR_MODIFY_NAME_REQ: Byte = 0x06

/**
 * Each response type is its request type with the high bit set. For example, 0x01 | 0x80 = 0x81,
 * which reads as -127 in a signed Kotlin Byte.
 */
const val TYPE_IR_MATCH_RESP: Byte = -127
const val TYPE_IR_TEST_RESP: Byte = -126
const val TYPE_IR_SAVE_CODE_REPO_RESP: Byte = -125
const val TYPE_IR_SEARCH_RESP: Byte = -124
const val TYPE_IR_CTRL_RESP: Byte = -123
const val TYPE_IR_MODIFY_NAME_RESP: Byte = -122

// resp
const val IR_RESP_STATUS_SUCCESS: Byte = 0x00
/**
 * Any nonzero status byte other than 0x01 has no constant here.
 */
const val IR_RESP_STATUS_FAIL: Byte = 0x01

// ctrl
const val IR_CTRL_TYPE_AIR_CONDITIONER: Byte = 0x00
/**
 * This byte opens the value of a TYPE_IR_CTRL_REQ frame and tells the device how to read the bytes
 * after it.
 */
const val IR_CTRL_TYPE_FAN: Byte = 0x01


///////////////////////////////////////////////////////////////////////////
// Profile -- IR Test                                                    //
///////////////////////////////////////////////////////////////////////////
const val IR_CONFIG_STATUS_CONFIGURED: Byte = 0x01
/**
 * irTestReq sends one of these two bytes as its whole one-byte value.
 */
const val IR_CONFIG_STATUS_NOT_CONFIGURED: Byte = 0x00

// -- AIR CONDITIONER ---------------
const val IR_CONFIG_AIR_CONDITIONER_OFF: Byte = 0x00
/**
 * The values for power, mode and speed fill bytes 1 to 3 of the value built by
 * irCtrlAirConditionerReq.
 */
const val IR_CONFIG_AIR_CONDITIONER_ON: Byte = 0x01

const val IR_CONFIG_AIR_CONDITIONER_MODE_AUTO: Byte = 0x00
const val IR_CONFIG_AIR_CONDITIONER_MODE_COLD: Byte = 0x01
const val IR_CONFIG_AIR_CONDITIONER_MODE_WARM: Byte = 0x02
const val IR_CONFIG_AIR_CONDITIONER_MODE_WIND: Byte = 0x03

const val IR_CONFIG_AIR_CONDITIONER_SPEED_AUTO: Byte = 0x00
const val IR_CONFIG_AIR_CONDITIONER_SPEED_LOW: Byte = 0x01
const val IR_CONFIG_AIR_CONDITIONER_SPEED_MEDIUM: Byte = 0x02
const val IR_CONFIG_AIR_CONDITIONER_SPEED_HIGH: Byte = 0x03


///////////////////////////////////////////////////////////////////////////
// match code type                                                       //
///////////////////////////////////////////////////////////////////////////
const val CODE_TYPE_IR_MATCH_AIR_CONDITIONER: Byte = 0x01
/**
 * irMatchReq puts this code type in front of the raw IR code bytes.
 */
const val CODE_TYPE_IR_MATCH_FAN: Byte = 0x02


/**
 * irCtrlFanReq sends one of these bytes right after IR_CTRL_TYPE_FAN.
 */
const val IR_CMD_FAN_ON_OR_OFF: Byte = 0x01
const val IR_CMD_FAN_SHIFT: Byte = 0x02
const val IR_CMD_FAN_SHAKE: Byte = 0x03


/**
 * These values follow a different numbering from the CATEGORY_ID_ values, where the fan is 7.
 * CtrlFanActivity sends CATEGORY_FAN (2) under KEY_CATEGORY.
 */
const val CATEGORY_AIR_CONDITIONER = 1
const val CATEGORY_FAN = 2


/**
 * The range is 16 to 30 inclusive. irCtrlAirConditionerReq does not check it, and its default
 * temperature of 25 falls inside it.
 */
const val IR_AIR_CONDITIONER_MIN_TEMP = 16
const val IR_AIR_CONDITIONER_MAX_TEMP = 30
