package com.valravia.sku.utils

import com.valravia.sku.ir.TYPE_IR_CTRL_RESP
import com.valravia.sku.ir.TYPE_IR_MATCH_RESP
import com.valravia.sku.ir.TYPE_IR_MODIFY_NAME_RESP
import com.valravia.sku.ir.TYPE_IR_SAVE_CODE_REPO_RESP
import com.valravia.sku.ir.TYPE_IR_SEARCH_RESP
import com.valravia.sku.ir.TYPE_IR_TEST_RESP

// 0x7F len [data..] 0x00 [data..]; false when the byte after the frame lies outside the array
fun ByteArray.isValidTCPRespDatagram(): Boolean =
        if (size > 1 && this[0] == 0x7F.toByte() && this[1] != 0x00.toByte() && this[1] + 3 in indices)
            this[this[1] + 3] == 0x00.toByte() else false

//0x81 0x82 0x83 0x84 0x85 0x86
fun ByteArray.isValidIrTCPRespDatagram(): Boolean =
        arrayOf(TYPE_IR_MATCH_RESP, TYPE_IR_TEST_RESP, TYPE_IR_SAVE_CODE_REPO_RESP, TYPE_IR_SEARCH_RESP, TYPE_IR_CTRL_RESP, TYPE_IR_MODIFY_NAME_RESP).contains(this[0])
