/*
 * Feeds a pager with exactly one page, a HomeBannerFragment that getItem creates new whenever the
 * pager asks for that page.
 */
package com.valravia.sku.home.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.valravia.sku.home.HomeBannerFragment

class HomeBannerAdapter(val fragmentManager: FragmentManager) :
  FragmentPagerAdapter(fragmentManager) {
  
  override fun getItem(position: Int): Fragment = HomeBannerFragment()

  override fun getCount(): Int {
    return 1
  }
}
