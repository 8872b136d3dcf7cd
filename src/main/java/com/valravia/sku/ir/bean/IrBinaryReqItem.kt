/*
 * Request body for reqBinaries, serialized with the keys categoryId and brandId.
 */
package com.valravia.sku.ir.bean

import com.google.gson.annotations.SerializedName

data class IrBinaryReqItem(
        @SerializedName("categoryId") val categoryId: Int,
        @SerializedName("brandId") val brandId: Int
)
