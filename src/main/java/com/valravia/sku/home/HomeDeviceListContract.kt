/*
 * Pairs a weather-fetching presenter with a view that shows an icon resource, description and
 * temperature text, or an error.
 */
package com.valravia.sku.home

import com.valravia.sku.mvp.IPresenter
import com.valravia.sku.mvp.IView

interface HomeDeviceListContract {

    interface View : IView {
        fun showWeatherDetail(resId: Int)
        fun showWeatherDetail(desc: String?, temp: String?)
        fun showRequestWeatherError(msg: String)
    }

    interface Presenter : IPresenter<View> {
        fun requestWeatherDetail()
    }
}
