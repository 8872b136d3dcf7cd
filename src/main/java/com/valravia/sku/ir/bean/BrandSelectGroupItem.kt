/*
 * Groups brands under one cnSpell key, with data-class equality over cnSpell and list.
 */
package com.valravia.sku.ir.bean

data class BrandSelectGroupItem(
        val cnSpell: String,
        val list: List<IrDeviceBrand>
) {
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("BrandSelectGroupItem{")
                .append("cnSpell = $cnSpell, ")
                .append("list = {")
        // Every item is followed by ", ", so a single item X ends as "list = {X, }}".
        for (item in list) {
            builder.append("$item, ")
        }
        return builder.append("}}").toString()
    }
}
