/*
 * Retrofit endpoint that posts a NewsReqBody as the request body and emits a BaseResult-wrapped
 * News list through an RxJava Observable.
 */
package com.valravia.sku.home.apis

import com.valravia.sku.home.beans.News
import com.valravia.sku.home.beans.NewsReqBody
import com.valravia.sku.network.BaseResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface HomeNewsService {
    @POST("sku/getCoridgyNews")
    fun getCoridgyNews(@Body newsReqBody: NewsReqBody): Observable<BaseResult<List<News>>>
}
