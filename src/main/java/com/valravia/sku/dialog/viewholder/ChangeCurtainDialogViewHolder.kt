/*
 * Binds one curtain row of a RecyclerView: it shows the item's name and checked state, hides the
 * divider on the last row, and forwards clicks to the adapter's listener. The state is not toggled
 * here; the listener gets the adapter position and decides what to do.
 */
package com.valravia.sku.dialog.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.valravia.sku.R
import com.valravia.sku.dialog.adapter.ChangeCurtainDialogAdapter
import com.valravia.sku.dialog.bean.ChangeCurtainDialogItem

/**
 * 说明: 改变窗帘对话框列表项持有类。
 */
class ChangeCurtainDialogViewHolder(itemView: View, onItemClickListener: ChangeCurtainDialogAdapter.OnItemClickListener)
    : RecyclerView.ViewHolder(itemView) {

    private val tvCurtainName: TextView = itemView.findViewById(R.id.tv_item_dialog_lamp_name)
    private val cbCurtainState: CheckBox = itemView.findViewById(R.id.cb_item_dialog_lamp_state)
    private val viewDivider: View = itemView.findViewById(R.id.view_divider_1)
    private val _onItemClickListener = onItemClickListener

    fun fill(item: ChangeCurtainDialogItem, total: Int) {
        // 填充列表项文本
        tvCurtainName.text = item.curtainName
        // 填充列表项的复选框
        cbCurtainState.isChecked = item.state
        // 根据行号调整分割线是否可见，最后一项不显示
        viewDivider.visibility = View.VISIBLE
        // With total = 3, only adapterPosition 2 hides the divider, while rows 0 and 1 show it.
        viewDivider.visibility = if (adapterPosition == total - 1) View.GONE else View.VISIBLE

        itemView.setOnClickListener {
            // adapterPosition is read when the click happens, not when the row is bound.
            _onItemClickListener.onItemClicked(adapterPosition)
        }
    }

}
