/*
 * Shows a flat list of IR device brands in a RecyclerView. pushContents replaces the whole list
 * and redraws it, and every row holder gets the disposable container, category and IP passed to
 * the constructor.
 */
package com.valravia.sku.ir.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.valravia.sku.R
import com.valravia.sku.ir.bean.IrDeviceBrand
import com.valravia.sku.ir.viewholder.BrandSelectChildViewHolder

import io.reactivex.disposables.CompositeDisposable

class BrandSelectChildAdapter(private val compositeDisposable: CompositeDisposable, private val category: Int, private val irIP: String) : RecyclerView.Adapter<BrandSelectChildViewHolder>() {
    /**
     * This is the adapter's own copy, filled by pushContents, so later changes to the caller's
     * list are not seen here.
     */
    private val content = ArrayList<IrDeviceBrand>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandSelectChildViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_brand_select_child, parent, false)
        return BrandSelectChildViewHolder(view, compositeDisposable, category, irIP)
    }

    override fun getItemCount() = content.size

    override fun onBindViewHolder(holder: BrandSelectChildViewHolder, position: Int) {
        // The total row count goes along with the brand, so the holder knows how many rows there
        // are.
        holder.fill(content[position], itemCount)
    }

    internal fun pushContents(list: List<IrDeviceBrand>) {
        content.clear()
        content.addAll(list)
        notifyDataSetChanged()
    }
}
