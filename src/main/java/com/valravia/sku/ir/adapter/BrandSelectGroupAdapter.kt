/*
 * Shows brand groups keyed by a spelling string, one row per BrandSelectGroupItem. The disposable
 * container, IP and category must be set before the RecyclerView asks for its first holder.
 * pushContentCollection swaps in a new group list and redraws it.
 */
package com.valravia.sku.ir.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.valravia.sku.R
import com.valravia.sku.ir.CATEGORY_UNKNOWN
import com.valravia.sku.ir.bean.BrandSelectGroupItem
import com.valravia.sku.ir.viewholder.BrandSelectGroupViewHolder

import io.reactivex.disposables.CompositeDisposable

class BrandSelectGroupAdapter : RecyclerView.Adapter<BrandSelectGroupViewHolder>() {
    private val content = ArrayList<BrandSelectGroupItem>()
    /**
     * This must be assigned before onCreateViewHolder runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var compositeDisposable: CompositeDisposable
    internal var irIP = ""
    internal var category = CATEGORY_UNKNOWN

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandSelectGroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_brand_select_group, parent, false)
        // irIP and category are read only when a holder is created, so changing them later does
        // not reach holders that already exist.
        return BrandSelectGroupViewHolder(view, compositeDisposable, category, irIP)
    }

    override fun getItemCount() = content.size

    override fun onBindViewHolder(holder: BrandSelectGroupViewHolder, position: Int) {
        holder.fill(content[position])
    }

    internal fun pushContentCollection(content: List<BrandSelectGroupItem>) {
        this.content.clear()
        this.content.addAll(content)
        notifyDataSetChanged()
    }
}
