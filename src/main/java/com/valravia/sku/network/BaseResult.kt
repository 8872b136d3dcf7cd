package com.valravia.sku.network

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope: code 0 is success, msg describes a failure, data holds the payload.
 */
class BaseResult<out T>(
        @SerializedName("code")
        val code: Int,
        @SerializedName("msg")
        val msg: String,
        @SerializedName("data")
        val data: T)
