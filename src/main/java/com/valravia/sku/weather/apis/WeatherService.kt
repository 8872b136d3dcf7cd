/*
 * Declares the Retrofit GET endpoint that returns the weather as an RxJava Observable of a
 * BaseResult wrapping WeatherResp.
 */
package com.valravia.sku.weather.apis

import com.valravia.sku.network.BaseResult
import com.valravia.sku.weather.beans.WeatherResp
import io.reactivex.Observable
import retrofit2.http.GET

interface WeatherService {
    @GET("api/weather")
    fun getWeather(): Observable<BaseResult<WeatherResp>>
}
