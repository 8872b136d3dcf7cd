/*
 * Defines the MVP contract for adding an IR device: the presenter loads code sets and pages
 * through them, and the view shows progress, failures and sends match bytes.
 */
package com.valravia.sku.ir

import com.valravia.sku.mvp.IPresenter
import com.valravia.sku.mvp.IView

interface IrDeviceAddContract {

    interface View: IView {

        fun showDisplay(current: Int = 0, count: Int = 0)

        fun dispatchIrMatchReq(data: ByteArray)

        fun showReadCodeFail()

        fun showReqServerFail()
    }

    interface Presenter: IPresenter<View> {

        fun reqBinaries(categoryId: Int, brandId: Int)

        fun next()

        fun previous()

        fun doTest(categoryId: Int, brandId: Int)

    }

}
