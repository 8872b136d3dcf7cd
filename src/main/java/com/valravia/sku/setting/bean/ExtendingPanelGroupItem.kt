package com.valravia.sku.setting.bean

/**
 * One group of the binding screen: its title and the panels listed under it.
 */
class ExtendingPanelGroupItem(val groupTitle: String) {
    var children: MutableList<ExtendingPanelChildItem> = ArrayList()
}
