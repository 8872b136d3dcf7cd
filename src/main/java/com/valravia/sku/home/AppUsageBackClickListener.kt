/*
 * Click listener that moves the given WebView back one history entry when possible.
 */
package com.valravia.sku.home

import android.view.View
import android.webkit.WebView

internal class AppUsageBackClickListener(private val wvContent: WebView)
    : View.OnClickListener {
    override fun onClick(view: View) {
        if (wvContent.canGoBack()) {
            wvContent.goBack()
        }
    }
}
