/*
 * Lists extending panels, showing each one's name, MAC and a button that binds or unbinds it, plus
 * a row-wide tap. The caller fills content and then notifies the adapter. A tap on the button goes
 * straight to the bind listener for an unbound panel. For a bound panel, the unbind listener is
 * called only after the user confirms a dialog. A tap elsewhere on the row goes to the child-item
 * listener. Every callback receives the panel's MAC.
 */
package com.valravia.sku.setting.adapter

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valravia.sku.R
import com.valravia.sku.setting.bean.ExtendingPanelChildItem
import com.valravia.sku.setting.viewholder.ExtendingPanelChildViewHolder

import java.util.ArrayList

class ExtendingPanelChildAdapter(internal val context: Context, private val mainMac: String, internal val onBindClickListener: OnBindClickListener, internal val onUnbindClickListener: OnUnbindClickListener, private val onChildItemClickListener: OnChildItemClickListener): RecyclerView.Adapter<ExtendingPanelChildViewHolder>() {

    interface OnBindClickListener {
        fun onBindClick(extendingPanelMac: String)
    }

    interface OnUnbindClickListener {
        fun onUnbindClick(extendingPanelMac: String)
    }

    interface OnChildItemClickListener {
        fun onChildItemClick(extendingPanelMac: String)
    }

    /**
     * Backing list; each row and its click lambdas index into it with the position given at bind
     * time.
     */
    val content = ArrayList<ExtendingPanelChildItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtendingPanelChildViewHolder = ExtendingPanelChildViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_child_extending_panel_2, parent, false))

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: ExtendingPanelChildViewHolder, position: Int) {
        holder.vDivider.visibility = if(position == itemCount - 1) { View.GONE } else { View.VISIBLE }
        holder.tvName.text = content[position].name
        holder.tvMac.text = content[position].mac
        // isBound chooses both the label (unbind or bind) and the background, so the two always
        // agree.
        holder.tvOp.text = if (content[position].isBound) "解绑" else "绑定"
        holder.tvOp.setBackgroundResource(if(content[position].isBound) R.drawable.shape_btn_delete_bg else R.drawable.shape_btn_bind_bg)
        holder.tvOp.setOnClickListener {
            if(content[position].isBound) {
                // Unbinding needs confirmation: touching outside does not close the dialog, and
                // only the positive button calls the unbind listener, while the negative one just
                // dismisses.
                val dialog = AlertDialog.Builder(context).setMessage("确定解绑此面板吗？").create()
                dialog.setCanceledOnTouchOutside(false)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") {_, _ -> dialog.dismiss()}
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定") {_, _ -> onUnbindClickListener.onUnbindClick(content[position].mac);dialog.dismiss()}
                dialog.show()
            } else {
                onBindClickListener.onBindClick(content[position].mac)
            }
        }
        // The row tap is separate from the bind/unbind button and also reports the MAC.
        holder.itemView.setOnClickListener { onChildItemClickListener.onChildItemClick(content[position].mac) }
    }

}
