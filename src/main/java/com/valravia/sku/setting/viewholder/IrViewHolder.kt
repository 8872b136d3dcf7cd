/*
 * Binds one IR device row and wires its clicks to EventBus. Tapping the status posts the item's
 * MAC in an ExtendingPanelShowsMeEvent. Tapping the button posts a bind or unbind command
 * addressed to the main panel's IP.
 */
package com.valravia.sku.setting.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.valravia.sku.R
import com.valravia.sku.device.events.ControlDeviceEvent
import com.valravia.sku.setting.bean.IrBindingInfo
import com.valravia.sku.setting.event.ExtendingPanelShowsMeEvent
import com.valravia.sku.wifi.util.ByteUtil
import com.valravia.sku.wifi.util.mainPanelBindOrUnbindIr

import org.greenrobot.eventbus.EventBus

class IrViewHolder(itemView: View, private val mainIP: String) : RecyclerView.ViewHolder(itemView) {
    private val tvName: TextView = itemView.findViewById(R.id.tv_item_setting_ir_name)
    private val tvStatus: TextView = itemView.findViewById(R.id.tv_item_setting_ir_status)
    private val tvBind: TextView = itemView.findViewById(R.id.tv_item_setting_ir_bind)
    private val viewDivider: View = itemView.findViewById(R.id.view_divider_6)
    /**
     * count is the total number of rows in the list. Listeners are replaced on every call, so they
     * always capture the item from the latest fill.
     */
    internal fun fill(item: IrBindingInfo, count: Int) {
        tvName.text = item.name
        if (item.bound) {
            tvStatus.text = "已绑定"
            tvBind.text = "解绑"
            tvBind.setBackgroundResource(R.drawable.shape_btn_delete_bg)
        } else {
            tvStatus.text = "可绑定"
            tvBind.text = "绑定"
            tvBind.setBackgroundResource(R.drawable.shape_btn_bind_bg)
        }
        // Hides the divider only on the last row. For example, with count 5 the row at position 4
        // gets GONE and rows 0 to 3 keep theirs.
        viewDivider.visibility = if (adapterPosition == count - 1) View.GONE else View.VISIBLE
        tvStatus.setOnClickListener {
            EventBus.getDefault().post(ExtendingPanelShowsMeEvent(item.mac))
        }
        tvBind.setOnClickListener {
            // Sends the opposite of the current state: a bound item requests an unbind, and an
            // unbound one requests a bind.
            EventBus.getDefault().post(ControlDeviceEvent(mainPanelBindOrUnbindIr(!item.bound, ByteUtil.toMacAddress(item.mac)), mainIP))
        }
    }
}
