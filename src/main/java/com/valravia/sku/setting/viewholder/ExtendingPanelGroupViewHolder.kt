/*
 * Builds a group row that has a title and its own nested vertical list of child rows. Each holder
 * creates a private child adapter from the main MAC and three listeners, then attaches it to the
 * inner RecyclerView once, at construction.
 */
package com.valravia.sku.setting.viewholder

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.valravia.sku.R
import com.valravia.sku.setting.adapter.ExtendingPanelChildAdapter

class ExtendingPanelGroupViewHolder(itemView: View, onBindClickListener: ExtendingPanelChildAdapter.OnBindClickListener, onUnbindClickListener: ExtendingPanelChildAdapter.OnUnbindClickListener, onChildItemClickListener: ExtendingPanelChildAdapter.OnChildItemClickListener, mainMac: String) : RecyclerView.ViewHolder(itemView) {
    /**
     * One adapter exists per group holder. It is public so binding code can give it that group's
     * children.
     */
    val childAdapter = ExtendingPanelChildAdapter(itemView.context, mainMac, onBindClickListener, onUnbindClickListener, onChildItemClickListener)
    val tvTitle: TextView = itemView.findViewById(R.id.tv_group_extending_panel_title)
    private val rvContent: RecyclerView = itemView.findViewById(R.id.rv_child_extending_panel_content)

    init {
        // The inner list's size depends on its content, which can change between groups.
        rvContent.setHasFixedSize(false)
        // Vertical and not reversed, so children appear top to bottom in adapter order.
        rvContent.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = childAdapter
    }
}
