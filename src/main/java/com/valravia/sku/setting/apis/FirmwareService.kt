/*
 * Retrofit endpoint that POSTs without a body and emits the upgrade results as an RxJava
 * Observable list.
 */
package com.valravia.sku.setting.apis

import com.valravia.sku.setting.bean.CheckUpgradeResult
import io.reactivex.Observable
import retrofit2.http.POST

interface FirmwareService {
    @POST("api/upd")
    fun obtainFirmwareUpgradeInfo(): Observable<List<CheckUpgradeResult>>
}
