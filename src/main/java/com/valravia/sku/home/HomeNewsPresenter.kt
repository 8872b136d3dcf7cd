/*
 * Fetches news for a given URL and passes the list, with the caller's append flag, to a weakly
 * held view. The CompositeDisposable comes from the caller and is never disposed here. detachView
 * only clears the view, so the disposable's owner must dispose it to cancel pending requests.
 */
package com.valravia.sku.home

import com.valravia.sku.home.apis.HomeNewsService
import com.valravia.sku.home.beans.News
import com.valravia.sku.home.beans.NewsReqBody
import com.valravia.sku.network.BaseResult
import com.valravia.sku.network.RetrofitProxy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class HomeNewsPresenter(val compositeDisposable: CompositeDisposable) : HomeNewsContract.Presenter {

    private lateinit var weakRefView: WeakReference<HomeNewsContract.View>

    override fun attachView(view: HomeNewsContract.View?) {
        // A null view is accepted and simply leaves the presenter unattached.
        weakRefView = WeakReference(view)
    }

    override fun detachView() {
        weakRefView.clear()
    }

    override fun isViewAttached(): Boolean {
        return weakRefView.get() != null
    }

    override fun getView(): HomeNewsContract.View? {
        return weakRefView.get()
    }

    override fun getNews(append: Boolean, url: String) {
        val retrofit = RetrofitProxy.getInstance()
        val service = retrofit.createService(HomeNewsService::class.java)
        val disposable = service.getCoridgyNews(NewsReqBody(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { result: BaseResult<List<News>>? ->
                    if (result == null) {
                        view?.showReqNewsError("未请求到相关资讯内容")
                        return@Consumer
                    }
                    // A nonzero code shows fixed text, and the server's msg is not used here.
                    if (result.code != 0) {
                        view?.showReqNewsError("网络请求错误，服务器异常，请稍后重试")
                        return@Consumer
                    }
                    // An empty list returns without calling the view, so neither news nor an error
                    // is shown.
                    if (result.data.isEmpty()) {
                        return@Consumer
                    }
                    // The append flag from the call is handed back unchanged along with the data.
                    view?.showNews(append, result.data)
                }, Consumer {
                    view?.showReqNewsError("网络请求错误，服务器异常，请稍后重试")
                })
        compositeDisposable.add(disposable)
    }

}
