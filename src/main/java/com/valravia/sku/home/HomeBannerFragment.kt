/*
 * Fragment that only inflates fragment_home_img. It calls BaseFragment's onCreateView but ignores
 * its result and returns the inflated layout instead.
 */
package com.valravia.sku.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valravia.sku.R
import com.valravia.sku.fragment.BaseFragment

class HomeBannerFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_home_img, container, false)
    }
}
