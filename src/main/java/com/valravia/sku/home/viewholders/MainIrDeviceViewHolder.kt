/*
 * Binds one IR device row and opens a screen for that device when the row is clicked. fill sets
 * the icon and name, shows the not-configured label and hides the divider under the last row. It
 * also replaces the row's click subscription inside the shared CompositeDisposable. A configured
 * air conditioner or fan opens its control activity with the IR address. An unconfigured device
 * opens BrandSelectActivity with its category and IR address.
 */
package com.valravia.sku.home.viewholders

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valravia.sku.IR_TYPE_AIR_CONDITIONER
import com.valravia.sku.IR_TYPE_FAN
import com.valravia.sku.R
import com.valravia.sku.home.beans.MainIrDeviceItem
import com.valravia.sku.ir.BrandSelectActivity
import com.valravia.sku.ir.CATEGORY_AIR_CONDITIONER
import com.valravia.sku.ir.CATEGORY_FAN
import com.valravia.sku.ir.CtrlAirConditionerActivity
import com.valravia.sku.ir.CtrlFanActivity
import com.valravia.sku.ir.KEY_CATEGORY
import com.valravia.sku.ir.KEY_IR_IP
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import java.util.concurrent.TimeUnit

class MainIrDeviceViewHolder(itemView: View, private val compositeDisposable: CompositeDisposable) : RecyclerView.ViewHolder(itemView) {
    private val tvDeviceName:TextView = itemView.findViewById(R.id.tv_item_ir_device_name)
    private val tvDeviceConfig:TextView = itemView.findViewById(R.id.tv_item_ir_device_conf)
    private val ivDeviceIcon:ImageView = itemView.findViewById(R.id.iv_item_ir_icon_device)
    private val viewDivider:View = itemView.findViewById(R.id.view_divider_5)
    /**
     * Holds the subscription from the latest fill so that the next fill can take it out of the
     * shared CompositeDisposable.
     */
    private var clicks: Disposable? = null
    internal fun fill(item: MainIrDeviceItem, count: Int) {
        ivDeviceIcon.setImageResource(item.obtainIcon())
        tvDeviceName.text = item.displayName()
        // The config label is shown only for devices not yet configured.
        tvDeviceConfig.visibility = if (item.configured) {
            TextView.GONE
        } else {
            TextView.VISIBLE
        }
        // With count 3, the row at adapter position 2 gets no divider, and rows 0 and 1 keep
        // theirs.
        viewDivider.visibility = if (adapterPosition == count - 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // opens a single activity. The previous bind's subscription is dropped first.
        clicks?.let { compositeDisposable.remove(it) }
        compositeDisposable.add(itemView.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (item.configured) {
                // A configured device of any other type does nothing on click.
                when(item.type) {
                    // air conditioner
                    IR_TYPE_AIR_CONDITIONER -> {
                        itemView.context.startActivity(itemView.context.intentFor<CtrlAirConditionerActivity>(KEY_IR_IP to item.irIP ).newTask())
                    }
                    // fan
                    IR_TYPE_FAN -> {
                        itemView.context.startActivity(itemView.context.intentFor<CtrlFanActivity>(KEY_IR_IP to item.irIP ).newTask())
                    }
                }
            } else {
                val intent = Intent(itemView.context, BrandSelectActivity::class.java)
                // Any type other than air conditioner or fan throws inside the click handler, so
                // no intent is started.
                intent.putExtra(KEY_CATEGORY, when(item.type) {
                    IR_TYPE_AIR_CONDITIONER -> {CATEGORY_AIR_CONDITIONER}
                    IR_TYPE_FAN -> {CATEGORY_FAN}
                    else -> {
                        throw UnsupportedOperationException()
                    }
                }
                )
                intent.putExtra(KEY_IR_IP, item.irIP)
                // This flag, like newTask() above, lets startActivity run from the view's context
                // even when that context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                itemView.context.startActivity(intent)
            }
        }.also { clicks = it })
    }
}
