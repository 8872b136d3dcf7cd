/*
 * Shows lamp items in a RecyclerView, binding each row through a view holder that receives the
 * item and the total count; new items come in only through the content setter.
 */
package com.valravia.sku.dialog.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.valravia.sku.R
import com.valravia.sku.dialog.bean.ChangeLampDialogItem
import com.valravia.sku.dialog.viewholder.ChangeLampDialogViewHolder

class ChangeLampDialogAdapter: RecyclerView.Adapter<ChangeLampDialogViewHolder>() {
    var content: ArrayList<ChangeLampDialogItem> = arrayListOf()
        set(value) {
            if (value.isEmpty())
                return
            content.clear()
            content.addAll(value)
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeLampDialogViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_item_dialog_apanel_change_light, parent, false)
        return ChangeLampDialogViewHolder(view)
    }

    override fun getItemCount(): Int {
        return content.size
    }

    override fun onBindViewHolder(holder: ChangeLampDialogViewHolder, position: Int) {
        holder.fill(content[position], itemCount)
    }
}
