/*
 * Binds one lamp row of a RecyclerView, and on click maps the lamp name to a 1-based index in the
 * dialog_lamps_names resource array. That index is posted to the EventBus twice: first as a
 * data-changed event for the dialog, then as a lamp configure event that carries the item's
 * channelNum and the index as a byte. No click listener is passed in; the events carry the result.
 */
package com.valravia.sku.dialog.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.valravia.sku.R
import com.valravia.sku.device.events.DialogConfigureLampEvent
import com.valravia.sku.dialog.bean.ChangeLampDialogItem
import com.valravia.sku.dialog.events.ChangeLampDialogDataChangedEvent
import org.greenrobot.eventbus.EventBus

/**
 * 说明: 改变灯光型号对话框列表项持有类。
 */
class ChangeLampDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvLampName: TextView = itemView.findViewById(R.id.tv_item_dialog_lamp_name)
    private val cbLampState: CheckBox = itemView.findViewById(R.id.cb_item_dialog_lamp_state)
    private val viewDivider: View = itemView.findViewById(R.id.view_divider_1)

    fun fill(item: ChangeLampDialogItem, total: Int) {
        // 填充列表项文本
        tvLampName.text = item.lampName
        // 填充列表项的复选框
        cbLampState.isChecked = item.state
        // 根据行号调整分割线是否可见，最后一项不显示
        viewDivider.visibility = View.VISIBLE
        viewDivider.visibility = if (adapterPosition == total - 1) View.GONE else View.VISIBLE

        // An unknown name gives index 0. For example, with names [A, B], "B" posts 2 and "C" posts
        // 0.
        itemView.setOnClickListener {
            // 灯光名称在名称数组中的序号加一，找不到时为0
            val position = itemView.context.resources.getStringArray(R.array.dialog_lamps_names)
                    .indexOf(item.lampName) + 1

            // 数据改变事件
            EventBus.getDefault().post(ChangeLampDialogDataChangedEvent(position))
            // 配置灯光的十六进制改变事件
            EventBus.getDefault().post(
                    DialogConfigureLampEvent(item.channelNum, position.toByte())
            )
        }
    }
}
