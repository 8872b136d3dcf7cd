/*
 * Holds a key-function option row with a name label and a checkbox for its state.
 */
package com.valravia.sku.setting.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.valravia.sku.R

class SetKeyFunctionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvName: TextView = itemView.findViewById(R.id.tv_item_dialog_key_function)
    val cbState: CheckBox = itemView.findViewById(R.id.cb_item_dialog_key_function_state)
}
