/*
 * Holds the list of IR modules and binds each MainIrItem to a MainIrViewHolder that shares one
 * CompositeDisposable. push merges repeat discoveries by MAC and appends new ones. An append fires
 * the insert notice that IrFragment's observer listens for. A payload bind also refreshes a single
 * sub-device in the row's nested adapter.
 */
package com.valravia.sku.home.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.valravia.sku.R
import com.valravia.sku.home.beans.MainIrItem
import com.valravia.sku.home.viewholders.MainIrViewHolder

import io.reactivex.disposables.CompositeDisposable

class MainIrAdapter(private val compositeDisposable: CompositeDisposable)
  : RecyclerView.Adapter<MainIrViewHolder>() {

  internal val content: ArrayList<MainIrItem> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainIrViewHolder {
    LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_main_ir, parent, false)
      .let {
        return MainIrViewHolder(it, compositeDisposable)
      }
  }

  override fun getItemCount(): Int {
    return this.content.size
  }

  override fun onBindViewHolder(holder: MainIrViewHolder, position: Int) {
    holder.fill(content[position])
  }

  override fun onBindViewHolder(holder: MainIrViewHolder, position: Int, payloads: MutableList<Any>) {
    // The default payload bind falls through to the full bind, so the row is refilled first. Only
    // payloads[0] is read, for example 1 to redraw the fan.
    super.onBindViewHolder(holder, position, payloads)
    if (payloads.isNotEmpty()) {
      holder.deviceAdapter.notifyItemChanged(payloads[0] as Int)
    }
  }

  /**
   * For a MAC already in the list, only a changed name is copied and rebound; otherwise nothing
   * happens. An unknown MAC is appended at the last index.
   */
  internal fun push(ir: MainIrItem) {
    content
      .forEachIndexed { index, item ->
        if (item.mac == ir.mac) {
          // exist.
          if (item.name != ir.name) {
            item.name = ir.name
            notifyItemChanged(index)
          }
          return@push
        }
      }
    // not exist.
    content.add(ir)
    notifyItemInserted(content.size - 1)
  }
}
