/*
 * Holds the views of one curtain row, with the name text, the pairing text and a divider, plus a
 * slot for a subscription.
 */
package com.valravia.sku.setting.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import io.reactivex.disposables.Disposable

import com.valravia.sku.R

class CurtainConfigViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val tvName: TextView = itemView.findViewById(R.id.tv_curtain_name)
    internal val tvPair: TextView = itemView.findViewById(R.id.tv_curtain_bind)
    internal val vDivider: View = itemView.findViewById(R.id.view_divider_3)
    /**
     * Starts as null and is mutable. Code that subscribes can keep the subscription here and
     * dispose it later.
     */
    internal var pairClicks: Disposable? = null
}
