/*
 * Fetches the current weather on request and routes the outcome to a weakly held view. attachView
 * must run before detachView or requestWeatherDetail, because it sets both lateinit fields: the
 * view reference and a fresh CompositeDisposable. Each request runs on the IO scheduler, delivers
 * on the main thread, and is kept in the disposable so that detachView cancels it.
 */
package com.valravia.sku.home

import com.valravia.sku.network.BaseResult
import com.valravia.sku.network.FirmwareRetrofitProxy
import com.valravia.sku.utils.obtainDrawableByPrefixAndSuffix
import com.valravia.sku.weather.apis.WeatherService
import com.valravia.sku.weather.beans.WeatherResp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class HomeDeviceListPresenter : HomeDeviceListContract.Presenter {

    private lateinit var weakRefView: WeakReference<HomeDeviceListContract.View>
    private lateinit var compositeDisposable: CompositeDisposable

    override fun attachView(view: HomeDeviceListContract.View?) {
        // A null view throws here. The weak reference lets a destroyed view be collected while a
        // request is still pending.
        weakRefView = WeakReference(view!!)
        compositeDisposable = CompositeDisposable()
    }

    override fun detachView() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        if (isViewAttached()) {
            weakRefView.clear()
        }
    }

    override fun isViewAttached(): Boolean = weakRefView.get() != null

    override fun getView(): HomeDeviceListContract.View? = weakRefView.get()

    override fun requestWeatherDetail() {
        val retrofit = FirmwareRetrofitProxy.getInstance()
        val service = retrofit.createService(WeatherService::class.java)
        compositeDisposable.add(service.getWeather()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { result: BaseResult<WeatherResp?>? ->
                    if (result == null) {
                        // view resolves to getView(), so results that arrive after the reference
                        // is cleared or collected are dropped.
                        view?.showRequestWeatherError("未获取到天气信息，请检查您的网络连接情况")
                    } else if (result.code != 0) {
                        // A nonzero code shows the server's own message rather than the fixed
                        // text.
                        view?.showRequestWeatherError(result.msg)
                    } else if (result.data == null) {
                        view?.showRequestWeatherError("未获取到天气信息，请检查您的网络连接情况")
                    } else {
                        val resp = result.data!!
                        val drawable: Int = obtainDrawableByPrefixAndSuffix("zm_weater_", resp.cond_code)
                        // A result of -1 from the helper means no drawable matched the condition
                        // code. The error is shown, yet the description and temperature below
                        // still display.
                        if (drawable == -1) {
                            view?.showRequestWeatherError("未找到相关资源")
                        } else {
                            view?.showWeatherDetail(drawable)
                        }
                        view?.showWeatherDetail(resp.cond_txt, resp.tmp)
                    }
                }, Consumer {
                    // Any stream error ends in the same fixed text, so a failed request never
                    // reaches the view as an unhandled error.
                    view?.showRequestWeatherError("未获取到天气信息，请检查您的网络连接情况")
                }))
    }
}
