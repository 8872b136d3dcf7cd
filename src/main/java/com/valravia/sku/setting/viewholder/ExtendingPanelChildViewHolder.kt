/*
 * Holds the views of one child row in the extending-panel list. Each row shows a name, an IP, a
 * MAC, a bind action text and a divider.
 */
package com.valravia.sku.setting.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.valravia.sku.R

class ExtendingPanelChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvName: TextView = itemView.findViewById(R.id.tv_child_extending_panel_name)
    val tvIP: TextView = itemView.findViewById(R.id.tv_child_extending_panel_ip)
    val tvMac: TextView = itemView.findViewById(R.id.tv_child_extending_panel_mac)
    /**
     * A text view used as the row's action control. Its label and click handling are assigned by
     * whoever binds the row.
     */
    val tvOp: TextView = itemView.findViewById(R.id.tv_child_extending_panel_bind)
    val vDivider: View = itemView.findViewById(R.id.view_divider_2)
}
