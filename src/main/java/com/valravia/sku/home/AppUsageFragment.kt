/*
 * Shows a usage guide as local HTML in a WebView with JavaScript enabled, keeping the title bar in
 * step with each page's title. onViewCreated wires up the WebView's title callback and the rl_back
 * row, whose AppUsageBackClickListener steps back through the WebView's history.
 */
package com.valravia.sku.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.valravia.sku.R
import com.valravia.sku.fragment.BaseFragment

class AppUsageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_app_usage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rlBackAll = view.findViewById<View>(R.id.rl_back_all)
        // The rl_back_all row stays hidden, and only rl_back handles back clicks on this screen.
        rlBackAll.visibility = View.GONE
        val rlBack = view.findViewById<View>(R.id.rl_back)
        val ivBack = view.findViewById<View>(R.id.title_left_btn)
        val tvTitle = view.findViewById<View>(R.id.title_text)

        val wvContent = view.findViewById<WebView>(R.id.wv_usage)
        wvContent.settings.javaScriptEnabled = true
        wvContent.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView, title: String?) {
                super.onReceivedTitle(webView, title)
                // The back icon is hidden while the page title equals the fixed guide title, so
                // the start page shows no back control. A null title keeps it visible, while the
                // title text falls back to that same string.
                ivBack.visibility = if ("使用说明" == title) View.GONE else View.VISIBLE
                setTitleText(view, if (title == null) "使用说明" else title)
            }
        }
        wvContent.loadUrl("file:///android_asset/app_usage/index.html")

        val clickListener = AppUsageBackClickListener(wvContent)
        rlBack.setOnClickListener(clickListener)
    }
}
