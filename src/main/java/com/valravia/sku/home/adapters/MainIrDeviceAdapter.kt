/*
 * Shows the sub-devices of one IR module row from a fixed array, creating holders that share the
 * parent's CompositeDisposable.
 */
package com.valravia.sku.home.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.valravia.sku.R
import com.valravia.sku.home.beans.MainIrDeviceItem
import com.valravia.sku.home.viewholders.MainIrDeviceViewHolder

import io.reactivex.disposables.CompositeDisposable

class MainIrDeviceAdapter(private val compositeDisposable: CompositeDisposable) :
  RecyclerView.Adapter<MainIrDeviceViewHolder>() {

  /**
   * This must be assigned before the RecyclerView asks for getItemCount, or the lateinit access
   * throws.
   */
  internal lateinit var content: Array<MainIrDeviceItem>
  
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainIrDeviceViewHolder {
    LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_main_ir_device, parent, false)
      .let {
        return MainIrDeviceViewHolder(it, compositeDisposable)
      }
  }

  override fun getItemCount(): Int {
    return content.size
  }

  override fun onBindViewHolder(holder: MainIrDeviceViewHolder, position: Int) {
    // Each holder also gets the total count, for example 2 for an air conditioner and fan row.
    holder.fill(content[position], itemCount)
  }
}
