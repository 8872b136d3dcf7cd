/*
 * Shows a bottom sheet with yes and no views. Each view reports a confirmation or a rejection
 * through respCallback and then dismisses the sheet. Taps are throttled to the first one in each
 * second. The click subscriptions are disposed when the fragment is destroyed.
 */
package com.valravia.sku.ir

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valravia.sku.R
import com.valravia.sku.ir.callback.IrDeviceAddRespCallback
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class IrDeviceAddRespFragment : BottomSheetDialogFragment() {

    /**
     * The caller sets this after creating the fragment. If it is never set, the buttons still
     * dismiss the sheet but call no callback.
     */
    internal lateinit var respCallback: IrDeviceAddRespCallback

    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_fragment_ir_device_add_resp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap outside the sheet does not close it, so the user has to pick a button to give an
        // answer.
        dialog.setCanceledOnTouchOutside(false)

        val yesView = view.findViewById<View>(R.id.tv_ir_device_add_yes)!!
        val noView = view.findViewById<View>(R.id.tv_ir_device_add_no)!!
        // throttleFirst ignores further taps within one second, so a double tap calls onConfirmed
        // only once.
        compositeDisposable.add(yesView.clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (this::respCallback.isInitialized) {
                        respCallback.onConfirmed()
                    }
                    dismiss()
                })
        compositeDisposable.add(noView.clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (this::respCallback.isInitialized) {
                        respCallback.onRejected()
                    }
                    dismiss()
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends both click subscriptions, and the guard skips disposing a second time.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }
}
