/*
 * Defines the contract for brand selection: the presenter fetches and filters brands by category
 * id, and the view shows grouped results or a toast for request or parse failures.
 */
package com.valravia.sku.ir

import com.valravia.sku.ir.bean.BrandSelectGroupItem
import com.valravia.sku.mvp.IPresenter
import com.valravia.sku.mvp.IView

interface BrandSelectContract {

    interface View : IView {

        fun showReqServerFailure()

        fun showParseDataFailure()

        fun showBrands(list: List<BrandSelectGroupItem>)
    }

    interface Presenter : IPresenter<View> {

        fun reqBrands(categoryId: Int)

        fun reqBinaries(categoryId: Int, brandId: Int)

        fun search(text: String)

        fun searchEmpty()
    }
}
