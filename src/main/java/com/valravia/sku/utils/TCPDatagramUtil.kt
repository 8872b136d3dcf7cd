package com.valravia.sku.utils

// 0x7F len [data..] 0x00 [data..]; false when the byte after the frame lies outside the array
fun ByteArray.isValidTCPRespDatagram(): Boolean =
        if (size > 1 && this[0] == 0x7F.toByte() && this[1] != 0x00.toByte() && this[1] + 3 in indices)
            this[this[1] + 3] == 0x00.toByte() else false

//0x81 0x82 0x83 0x84 0x85 0x86
fun ByteArray.isValidIrTCPRespDatagram(): Boolean =
        arrayOf<Byte>(0x81.toByte(), 0x82.toByte(), 0x83.toByte(), 0x84.toByte(), 0x85.toByte(), 0x86.toByte()).contains(this[0])
