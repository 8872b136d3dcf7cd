/*
 * Shows a single-choice list of key functions. The labels come from a string-array resource when
 * the adapter is built, and all start unchecked. Tapping a row checks only that row, redraws the
 * list and reports the choice to the listener.
 */
package com.valravia.sku.setting.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.valravia.sku.R
import com.valravia.sku.setting.bean.KeyFunctionItem
import com.valravia.sku.setting.viewholder.SetKeyFunctionViewHolder

class SetKeyFunctionAdapter(context: Context, private val onKeyFunctionClickListener: OnKeyFunctionClickListener) :
    RecyclerView.Adapter<SetKeyFunctionViewHolder>() {
    private val content = ArrayList<KeyFunctionItem>()

    init {
        context.resources.getStringArray(R.array.dialog_key_function).forEach { content.add(KeyFunctionItem(it, false)) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SetKeyFunctionViewHolder = SetKeyFunctionViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_dialog_set_key_function, parent, false))

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: SetKeyFunctionViewHolder, position: Int) {
        holder.tvName.text = content[position].function
        holder.cbState.isChecked = content[position].state
        // Each row works from the position it was bound with. For example, tapping row 2 of 4
        // gives false, false, true, false, so the listener receives true.
        holder.itemView.setOnClickListener {
            content.forEachIndexed { index, keyFunctionItem ->
                keyFunctionItem.state = index == position
            }
            // The whole list is redrawn because the previously checked row, which is not tracked,
            // must also be cleared.
            notifyDataSetChanged()
            onKeyFunctionClickListener.onKeyFunctionClick(position, content[position].state)
        }
    }
    interface OnKeyFunctionClickListener {
        fun onKeyFunctionClick(index: Int, state: Boolean)
    }
}
