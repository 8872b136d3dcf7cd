/*
 * Keeps extending panels in groups whose titles come from a string array resource. The first group
 * holds the panels whose MACs the main panel reports as bound. The second collects pushed panels
 * that are not in the first. push(Device) rebuilds the first group when the reported MACs change.
 * push(ExtendingPanelChildItem) merges one panel into a group. On bind, each group row copies its
 * children into the view holder's child adapter, and the listeners and mainMac are handed to every
 * view holder it creates.
 */
package com.valravia.sku.setting.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.valravia.sku.R
import com.valravia.sku.entity.Device
import com.valravia.sku.setting.bean.ExtendingPanelChildItem
import com.valravia.sku.setting.bean.ExtendingPanelGroupItem
import com.valravia.sku.setting.viewholder.ExtendingPanelGroupViewHolder

import java.util.ArrayList

class ExtendingPanelGroupAdapter(context: Context, private val mainMac: String, private val onBindClickListener: ExtendingPanelChildAdapter.OnBindClickListener, private val onUnbindClickListener: ExtendingPanelChildAdapter.OnUnbindClickListener, private val onChildItemClickListener: ExtendingPanelChildAdapter.OnChildItemClickListener, firstMac: String?, secondMac: String?): RecyclerView.Adapter<ExtendingPanelGroupViewHolder>() {

    /**
     * True while push(Device) rebuilds the groups; push(child) returns early while it is set.
     */
    private var pauseReceivingExtendingPanel = false
    /**
     * One entry per resource title. The code indexes content[0] and content[1], so the array needs
     * at least two titles.
     */
    private val content = ArrayList<ExtendingPanelGroupItem>()
    // 主板返回的的两路拓展板的mac地址
    private val extendPanelMacsInMainPanel = arrayOf("00:00:00:00:00:00", "00:00:00:00:00:00")

    init {
        // 参数为null时使用默认地址
        val firstMacNotNull: String? = if (firstMac == null) "00:00:00:00:00:00" else firstMac
        val secondMacNotNull: String? = if(secondMac == null) "00:00:00:00:00:00" else secondMac
        // Every group starts with an empty children list before the bound MACs fill group 0.
        context.resources.getStringArray(R.array.extending_panel_group_titles).forEach {
            val item = ExtendingPanelGroupItem(it)
            item.children = ArrayList()
            content.add(item)
        }
        extendPanelMacsInMainPanel[0] = firstMacNotNull!!
        extendPanelMacsInMainPanel[1] = secondMacNotNull!!
        // Builds group 0 from the constructor MACs. Group 1 is still empty here, so nothing is
        // removed from it.
        handleItemsBound(extendPanelMacsInMainPanel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtendingPanelGroupViewHolder = ExtendingPanelGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_group_extending_panel, parent, false), onBindClickListener, onUnbindClickListener, onChildItemClickListener, mainMac)

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: ExtendingPanelGroupViewHolder, position: Int) {
        holder.tvTitle.text = content[position].groupTitle
        // The group's children are copied rather than shared, so later pushes reach the child list
        // only when this adapter notifies and rebinds the row.
        val childContent = holder.childAdapter.content
        childContent.clear()
        childContent.addAll(content[position].children)
        holder.childAdapter.notifyDataSetChanged()
    }

    fun push(child: ExtendingPanelChildItem) {
        if(pauseReceivingExtendingPanel) return
        // 是否局域网扫描到的面板也在主板的两路拓展面板中
        var found = false
        // Only group 0 is searched. A match there updates that entry in place, and the pushed item
        // itself is not added.
        for (item in content[0].children) {
            if(child.mac == item.mac) {
                found = true
                // 更新面板的ip
                item.ip = child.ip
                // 判断这台面板的主板地址是否与本拓展面板在主板里绑定的主板地址一致，如果不一致提醒用户
                item.name = if(child.mainMac == item.mainMac) { child.name } else { "绑定异常" }
                break
            }
        }
        // 未在主板绑定的面板加入第二组，去重
        if(!found) {
            val distinctList = content[1].children
            if(exists(child, distinctList) == -1) {
                // A new panel goes to the top of group 1. A MAC already there is ignored, so the
                // existing entry keeps its old ip and name.
                content[1].children.add(0, child)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Linear search by MAC only; returns the first matching index or -1.
     */
    private fun exists(a: ExtendingPanelChildItem, b: List<ExtendingPanelChildItem>): Int {
        b.forEachIndexed { index, extendingPanelChildItem ->
            if(a.mac == extendingPanelChildItem.mac) {
                return index
            }
        }
        return -1
    }

    fun push(device: Device) {
        val extendPanelMacsInDevice = device.boundExtendPanelMacs
        val oldMacs = arrayOf(extendPanelMacsInMainPanel[0], extendPanelMacsInMainPanel[1])
        val newMacs = arrayOf(if(extendPanelMacsInDevice[0] == null) { "00:00:00:00:00:00" } else { extendPanelMacsInDevice[0] }, if(extendPanelMacsInDevice[1] == null) { "00:00:00:00:00:00" } else { extendPanelMacsInDevice[1] })
        // Null device entries become the default address first, so null and the default count as
        // equal. If nothing changed, both groups stay as they are.
        if(oldMacs[0] == newMacs[0] && oldMacs[1] == newMacs[1]) return
        pauseReceivingExtendingPanel = true
        extendPanelMacsInDevice.indices.forEach {
            extendPanelMacsInMainPanel[it] = extendPanelMacsInDevice[it] ?: "00:00:00:00:00:00"
        }
        handleItemsBound(extendPanelMacsInMainPanel)
        notifyDataSetChanged()
        pauseReceivingExtendingPanel = false
    }

    /**
     * Rebuilds group 0 from scratch. Each MAC other than the default becomes a new item marked 不在线
     * (offline) with this mainMac, inserted at index 0. For example, [A, B] gives group 0 as [B,
     * A]. The same MAC is removed from group 1, so a panel is not listed in both groups.
     */
    private fun handleItemsBound(macs: Array<String>) {
        content[0].children.clear()
        macs.forEach {
            if(it != "00:00:00:00:00:00") {
                content[0].children.add(0, ExtendingPanelChildItem("不在线", it, mainMac, true, ""))
                val itemToFind = ExtendingPanelChildItem("", it)
                val exists = exists(itemToFind, content[1].children)
                if(exists != -1) content[1].children.removeAt(exists)
            }
        }
    }

}
