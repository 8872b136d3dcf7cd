/*
 * Retrofit POST endpoints for IR data, each wrapped in BaseResult: one fetches the brands of a
 * category, the other fetches strings for a category and brand pair.
 */
package com.valravia.sku.ir.apis

import com.valravia.sku.ir.bean.IrBinaryReqItem
import com.valravia.sku.ir.bean.IrDeviceBrand
import com.valravia.sku.ir.bean.IrDeviceCategory
import com.valravia.sku.network.BaseResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface IrService {
    @POST("api/irext/brand")
    @JvmSuppressWildcards
    fun reqBrands(@Body category: IrDeviceCategory): Observable<BaseResult<List<IrDeviceBrand>>>

    @POST("api/irext/bin")
    @JvmSuppressWildcards
    fun reqBinaries(@Body bean: IrBinaryReqItem): Observable<BaseResult<List<String>>>
}
