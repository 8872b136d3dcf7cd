/*
 * Holds one type-length-value frame from an IR device and reads typed results out of it.
 * parseBytes splits raw bytes into a one-byte type, a two-byte length sent low byte first, and a
 * value clamped to the bytes that actually arrived. fromIP stays empty until a caller sets it.
 * Each obtain method checks the type byte first and returns false, an empty string or an empty
 * array on a mismatch. equals and hashCode are overridden to compare array contents and fromIP,
 * because a data class compares ByteArray fields by reference.
 */
package com.valravia.sku.ir.bean

import com.valravia.sku.ir.IR_RESP_STATUS_SUCCESS
import com.valravia.sku.ir.TYPE_IR_CTRL_RESP
import com.valravia.sku.ir.TYPE_IR_MATCH_RESP
import com.valravia.sku.ir.TYPE_IR_MODIFY_NAME_RESP
import com.valravia.sku.ir.TYPE_IR_SAVE_CODE_REPO_RESP
import com.valravia.sku.ir.TYPE_IR_SEARCH_RESP
import com.valravia.sku.ir.TYPE_IR_TEST_RESP
import com.valravia.sku.wifi.util.ByteUtil

data class TlvData(val type: Byte, val length: ByteArray, val value: ByteArray) {
    var fromIP: String = ""

    /**
     * True only for the four listed response types, and only when the first value byte equals the
     * success status; an empty value gives false.
     */
    fun obtainStatus(): Boolean {
        return when (type) {
            TYPE_IR_MATCH_RESP,
            TYPE_IR_TEST_RESP,
            TYPE_IR_SAVE_CODE_REPO_RESP,
            TYPE_IR_CTRL_RESP -> value.isNotEmpty() && value[0]== IR_RESP_STATUS_SUCCESS
            else -> false
        }
    }

    fun obtainIrName(): String {
        return if (type == TYPE_IR_MODIFY_NAME_RESP) String(value) else ""
    }

    /**
     * Needs a declared length of exactly 6: byte 0 is the air conditioner status, bytes 1 to 4 are
     * its constructor arguments, and byte 5 is the fan status.
     */
    fun obtainIrDevicesStatuses(): Array<IrDeviceStatus> {
        if (type != TYPE_IR_SEARCH_RESP) return arrayOf()
        val len = ByteUtil.byteArray2Int(byteArrayOf(length[1], length[0]))
        if (len != 6 || value.size < 6) return arrayOf()
        val irAc = IrAirConditionerStatus(value[1], value[2], value[3], value[4])
        irAc.status = value[0]
        val irFan = IrFanStatus()
        irFan.status = value[5]
        return arrayOf(irAc, irFan)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is TlvData) return false
        if (this.type != other.type) return false
        if (this.fromIP != other.fromIP) return false
        if (this.length.size != other.length.size) return false
        for ((index, eachByte: Byte) in this.length.withIndex()) {
            if (eachByte != other.length[index]) return false
        }
        if (this.value.size != other.value.size) return false
        for ((index, eachByte: Byte) in this.value.withIndex()) {
            if (eachByte != other.value[index]) return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Uses byte sums, so arrays that are equal by content give the same hash, which keeps it
        // consistent with equals.
        return type * 3 + length.sum() * 5 + value.sum() * 7 + fromIP.hashCode() * 11
    }

    override fun toString(): String {
        // Reads length[1], which assumes a two-byte length field; parseBytes always builds one.
        val len = ByteUtil.byteArray2Int(byteArrayOf(length[1], length[0]))
        val stringBuilder = StringBuilder()
        for (eachByte: Byte in value) {
            stringBuilder.append(com.valravia.common.utils.ByteUtil.toHexString(eachByte)).append(" ")
        }

        return StringBuilder()
                .append("TlvData{")
                .append("fromIP = ").append(fromIP).append(", ")
                .append("type = ").append(com.valravia.common.utils.ByteUtil.toHexString(type)).append(", ")
                .append("length = ").append(len).append(", ")
                .append("value = ").append(stringBuilder)
                .append("}")
                .toString()
    }

    companion object {
        @JvmStatic
        fun parseBytes(bytes: ByteArray): TlvData {
            // Missing header bytes read as 0, so short input still yields a frame.
            val type = bytes.getOrElse(0) { 0.toByte() }
            val length = byteArrayOf(bytes.getOrElse(1) { 0.toByte() }, bytes.getOrElse(2) { 0.toByte() })
            // Example: 5 bytes with a length field of 0x10 0x00 decode to 16, but only 2 value
            // bytes remain, so len is clamped to 2.
            val available = (bytes.size - 3).coerceAtLeast(0)
            // the length field is sent low byte first
            val len = ByteUtil.byteArray2Int(byteArrayOf(length[1], length[0])).coerceIn(0, available)
            val value = ByteArray(len)
            // Keeps the source offset in range when input is under 3 bytes; len is then 0.
            System.arraycopy(bytes, 3.coerceAtMost(bytes.size), value, 0, len)

            return TlvData(type = type, length = length, value = value)
        }
    }
}
