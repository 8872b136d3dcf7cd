/*
 * Contract for loading news: getNews fetches items for a URL, and the view shows them with the
 * caller's append flag or shows an error.
 */
package com.valravia.sku.home

import com.valravia.sku.home.beans.News
import com.valravia.sku.mvp.IPresenter
import com.valravia.sku.mvp.IView

interface HomeNewsContract {
    interface View : IView {
        fun showNews(append: Boolean = false, news: List<News>)
        fun showReqNewsError(error: String)
    }

    interface Presenter : IPresenter<View> {
        fun getNews(append: Boolean = false, url: String = "")
    }
}
