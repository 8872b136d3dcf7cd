/*
 * Shows a list of curtains, each row with a name and a pair button whose taps report that
 * curtain's index to a listener. The caller fills content and notifies the adapter. Each bind
 * subscribes the button's clicks into the CompositeDisposable passed in, so clearing that
 * container ends every row's subscription.
 */
package com.valravia.sku.setting.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valravia.sku.R
import com.valravia.sku.setting.bean.CurtainConfigItem
import com.valravia.sku.setting.viewholder.CurtainConfigViewHolder
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CurtainConfigAdapter(private val compositeDisposable: CompositeDisposable, private val onPairClickListener: OnPairClickListener): RecyclerView.Adapter<CurtainConfigViewHolder>() {

    /**
     * Backing list read by position on every bind. Changes show only after the caller calls a
     * notify method.
     */
    val content = ArrayList<CurtainConfigItem>()

    interface OnPairClickListener {
        // Receives the item's curtainIndex, not its adapter position.
        fun onPairClick(index: Byte)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurtainConfigViewHolder = CurtainConfigViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_curtain_configuration, parent, false))

    override fun getItemCount(): Int = content.size

    override fun onBindViewHolder(holder: CurtainConfigViewHolder, position: Int) {
        // Only the last row hides its divider; for example, with 3 items only position 2 gets
        // GONE.
        holder.vDivider.visibility = if(position == itemCount - 1) { View.GONE } else { View.VISIBLE }
        holder.tvName.text = content[position].curtainName
        // throttleFirst passes the first tap and drops any further taps for one second, so a
        // double tap sends a single pair request. The previous bind's subscription is dropped first.
        holder.pairClicks?.let { compositeDisposable.remove(it) }
        compositeDisposable.add(holder.tvPair.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe { onPairClickListener.onPairClick(content[position].curtainIndex) }.also { holder.pairClicks = it })
    }
}
