/*
 * Binds one group of the brand list: a label plus a nested vertical list of that group's brands.
 * The nested adapter is built once per holder from the shared disposable, category and IR address,
 * and each fill pushes the group's brands into it instead of creating a new adapter.
 */
package com.valravia.sku.ir.viewholder

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.valravia.sku.R
import com.valravia.sku.ir.adapter.BrandSelectChildAdapter
import com.valravia.sku.ir.bean.BrandSelectGroupItem

import io.reactivex.disposables.CompositeDisposable

class BrandSelectGroupViewHolder(itemView: View, compositeDisposable: CompositeDisposable, category: Int, irIP: String): RecyclerView.ViewHolder(itemView) {
    private val tvLabel = itemView.findViewById<TextView>(R.id.tv_item_brand_group_label)
    private val rvBrands = itemView.findViewById<RecyclerView>(R.id.rv_item_ir_device_brands)
    private val brandsAdapter = BrandSelectChildAdapter(compositeDisposable, category, irIP)

    init {
        // Size is not fixed because each group pushes its own number of brands.
        rvBrands.setHasFixedSize(false)
        rvBrands.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        rvBrands.adapter = brandsAdapter
    }

    fun fill(item: BrandSelectGroupItem) {
        tvLabel.text = item.cnSpell
        brandsAdapter.pushContents(item.list)
    }
}
