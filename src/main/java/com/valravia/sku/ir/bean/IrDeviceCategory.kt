/*
 * Request body for reqBrands, sent as JSON with the single key categoryId.
 */
package com.valravia.sku.ir.bean

import com.google.gson.annotations.SerializedName

data class IrDeviceCategory(
        @SerializedName("categoryId") val categoryId: Int
) {
    override fun toString(): String {
        return "IrDeviceCategory{categoryId = $categoryId}"
    }
}
