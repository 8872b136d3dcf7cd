/*
 * Feeds a RecyclerView with IR binding entries that callers add through push. Entries are keyed by
 * MAC, so each device gets one row. Every row is inflated with the main unit's IP and filled with
 * its entry and the current list size.
 */
package com.valravia.sku.setting.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.valravia.sku.MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_SEARCH_EXTENDING_PANEL
import com.valravia.sku.R
import com.valravia.sku.setting.bean.IrBindingInfo
import com.valravia.sku.setting.viewholder.IrViewHolder

class IrAdapter(private val mainIP: String, private val mainWifiVersion: Int) : RecyclerView.Adapter<IrViewHolder>() {
    /**
     * Rows are kept in push order, and the list can be read from anywhere in the module.
     */
    internal val content = ArrayList<IrBindingInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IrViewHolder = IrViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_setting_ir, parent, false), mainIP)

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: IrViewHolder, position: Int) {
        holder.fill(content[position], itemCount)
    }

    /**
     * A known MAC is never added twice. Because forEachIndexed is inline, the return leaves push
     * itself. An unknown MAC is appended, and only the new last row is notified.
     */
    internal fun push(item: IrBindingInfo) {
        var hasAdded = false
        content.forEachIndexed { index, irBindingInfo ->
            if (irBindingInfo.mac == item.mac) {
                // Only main units below version 20206 update the bound state of a known device
                if(mainWifiVersion < MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_SEARCH_EXTENDING_PANEL) {
                    if (irBindingInfo.bound != item.bound) {
                        irBindingInfo.bound = item.bound
                        notifyItemChanged(index)
                    }
                }
                hasAdded = true
                return
            }
        }
        if (!hasAdded) {
            content.add(item)
            notifyItemInserted(content.size - 1)
        }
    }
}
