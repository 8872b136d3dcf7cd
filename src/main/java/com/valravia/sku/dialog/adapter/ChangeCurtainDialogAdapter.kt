/*
 * Shows curtain items in a RecyclerView, inflating one row per item and giving each view holder
 * the shared click listener, which reports the clicked position.
 */
package com.valravia.sku.dialog.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.valravia.sku.R
import com.valravia.sku.dialog.bean.ChangeCurtainDialogItem
import com.valravia.sku.dialog.viewholder.ChangeCurtainDialogViewHolder

class ChangeCurtainDialogAdapter(private val onItemClickListener: OnItemClickListener)
    : RecyclerView.Adapter<ChangeCurtainDialogViewHolder>() {

    /**
     * Callers edit this list directly and must notify the adapter themselves, since it never calls
     * a notify method.
     */
    val content = arrayListOf<ChangeCurtainDialogItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeCurtainDialogViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.recycler_item_dialog_apanel_change_light, parent, false)
        return ChangeCurtainDialogViewHolder(view, onItemClickListener)
    }

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: ChangeCurtainDialogViewHolder, position: Int) {
        // Each bind passes the item at this position together with the current total count.
        holder.fill(content[position], itemCount)
    }

    interface OnItemClickListener {
        fun onItemClicked(position: Int)
    }
}
