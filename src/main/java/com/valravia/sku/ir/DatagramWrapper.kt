/*
 * Builds the byte frames sent to the IR device. Each request builder first makes a value payload,
 * then gets a length from ByteUtil.int2Bytes(value.size), then calls tlvWrap. tlvWrap writes a
 * 3-byte header and copies the value after it. For example, irCtrlFanReq(IR_CMD_FAN_SHAKE) gives a
 * value of [0x01, 0x03] and a 5-byte frame: 0x05, then two length bytes, then 0x01 and 0x03.
 */
package com.valravia.sku.ir

import com.valravia.common.utils.ByteUtil

/**
 * The length array is read only at indexes 0 and 1, and they are written in swapped order (len[1]
 * then len[0]). So the header holds just two length bytes, and they come out reversed from how the
 * caller supplied them. With the defaults, the result is the 3-byte frame [type, 0, 0].
 */
fun tlvWrap(
    type: Byte,
    len: ByteArray = byteArrayOf(0, 0),
    value: ByteArray = byteArrayOf()
): ByteArray {
    val ret = ByteArray(3 + value.size)
    ret[0] = type
    ret[1] = len[1]
    ret[2] = len[0]
    System.arraycopy(value, 0, ret, 3, value.size)

    return ret
}

// 设备匹配
fun irMatchReq(
    codeType: Byte = CODE_TYPE_IR_MATCH_AIR_CONDITIONER,
    irCode: ByteArray
): ByteArray {
    // The value is the code type byte followed by every byte of irCode. An empty irCode gives a
    // one-byte value.
    val value = ByteArray(1 + irCode.size)
    value[0] = codeType
    System.arraycopy(irCode, 0, value, 1, irCode.size)
    val len = ByteUtil.int2Bytes(value.size)
    return tlvWrap(TYPE_IR_MATCH_REQ, len, value)
}

// 设备测试
fun irTestReq(flag: Boolean = false): ByteArray {
    // The value is a single byte: 0x01 when flag is true, otherwise 0x00.
    val value = ByteArray(1)
    if (flag) {
        for (i in value.indices) value[i] = IR_CONFIG_STATUS_CONFIGURED
    } else {
        for (i in value.indices) value[i] = IR_CONFIG_STATUS_NOT_CONFIGURED
    }
    val len = ByteUtil.int2Bytes(value.size)
    return tlvWrap(TYPE_IR_TEST_REQ, len, value)
}

// 保存码库请求
fun irSaveCodeRepoReq(): ByteArray {
    // This frame and the search frame below have no payload, so each is just the type byte and two
    // zero length bytes.
    return tlvWrap(TYPE_IR_SAVE_CODE_REPO_REQ)
}

// 搜索设备请求
fun irSearchReq(): ByteArray {
    return tlvWrap(TYPE_IR_SEARCH_REQ)
}

// 控制空调
fun irCtrlAirConditionerReq(
    onOrOff: Byte = IR_CONFIG_AIR_CONDITIONER_ON,
    mode: Byte = IR_CONFIG_AIR_CONDITIONER_MODE_AUTO,
    speed: Byte = IR_CONFIG_AIR_CONDITIONER_SPEED_AUTO,
    temp: Byte = 25
): ByteArray {

    // The value always has five bytes. The temperature goes out as one raw byte.
    val value = byteArrayOf(
        IR_CTRL_TYPE_AIR_CONDITIONER,
        onOrOff,
        mode,
        speed,
        temp
    )
    val len = ByteUtil.int2Bytes(value.size)
    return tlvWrap(TYPE_IR_CTRL_REQ, len, value)
}

// 控制风扇
fun irCtrlFanReq(cmd: Byte): ByteArray {
    val value = byteArrayOf(IR_CTRL_TYPE_FAN, cmd)
    val len = ByteUtil.int2Bytes(value.size)
    return tlvWrap(TYPE_IR_CTRL_REQ, len, value)
}

// 修改匹配码库名称
fun irModifyNameReq(name: String): ByteArray {
    // The name field has a fixed size of 32 bytes, and any bytes the name does not fill stay 0.
    val value = ByteArray(32)
    // Kotlin's toByteArray() encodes as UTF-8, so the 32-byte limit counts encoded bytes, not
    // characters. A name of more than 32 bytes throws ArrayIndexOutOfBoundsException.
    val valueTemp = name.toByteArray()
    if (valueTemp.size > 32)
        throw ArrayIndexOutOfBoundsException()
    System.arraycopy(valueTemp, 0, value, 0, valueTemp.size)
    val len = ByteUtil.int2Bytes(value.size)
    return tlvWrap(TYPE_IR_MODIFY_NAME_REQ, len, value)
}
