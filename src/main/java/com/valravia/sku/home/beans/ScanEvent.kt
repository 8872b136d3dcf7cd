/*
 * Event carrying a flag (true by default), a tag and a panel type, with equality over all three
 * fields.
 */
package com.valravia.sku.home.beans

data class ScanEvent(val flag: Boolean = true, val tag: String, val panelType: Int) {

    override fun toString(): String {
        return "ScanEvent{" +
                "flag = $flag" +
                ", tag = $tag" +
                ", panelType = $panelType" + '}'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanEvent) return false
        return flag == other.flag &&
                tag == other.tag &&
                panelType == other.panelType
    }

    override fun hashCode(): Int {
        // Folds the fields as (flagBit*31 + tag hash)*31 + panelType, so a true flag adds 961 over
        // false.
        var i = if (flag) 1 else 0
        i = i * 31 + tag.hashCode()
        i = i * 31 + panelType
        return i
    }
}
