/*
 * Binds one brand row and turns a tap into opening IrDeviceAddActivity with the category, chosen
 * brand and IR address. Each fill sets the name, hides the divider on the last row, and replaces
 * its click subscription in a composite disposable shared with the caller, so a recycled holder
 * keeps one live handler.
 */
package com.valravia.sku.ir.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.valravia.sku.R
import com.valravia.sku.ir.IrDeviceAddActivity
import com.valravia.sku.ir.KEY_CATEGORY
import com.valravia.sku.ir.KEY_IR_DEVICE_BRAND
import com.valravia.sku.ir.KEY_IR_IP
import com.valravia.sku.ir.bean.IrDeviceBrand
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

class BrandSelectChildViewHolder(itemView: View, private val  compositeDisposable: CompositeDisposable, private val category: Int, private val irIP: String): RecyclerView.ViewHolder(itemView) {
    private val tvName: TextView = itemView.findViewById(R.id.tv_item_brand_child_name)
    private val viewDivider: View = itemView.findViewById(R.id.view_divider_7)
    /**
     * Subscription from the latest fill, kept so the next fill can remove it from the shared
     * composite.
     */
    private var clicks: Disposable? = null
    internal fun fill(item: IrDeviceBrand, count: Int) {
        tvName.text = item.name
        // With count 5, the row at position 4 is last and loses its divider.
        viewDivider.visibility = if (adapterPosition == count - 1) View.GONE else View.VISIBLE
        // throttleFirst drops clicks within one second of an accepted one, so a double tap opens
        // one screen. The previous bind's subscription is dropped first.
        clicks?.let { compositeDisposable.remove(it) }
        compositeDisposable.add(itemView.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // newTask adds the new-task flag to the intent before it is started from the view's
            // context.
            itemView.context.startActivity(itemView.context.intentFor<IrDeviceAddActivity>(
                KEY_CATEGORY to category,
                KEY_IR_DEVICE_BRAND to item,
                KEY_IR_IP to irIP
            ).newTask())
        }.also { clicks = it })
    }
}
