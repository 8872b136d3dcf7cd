/*
 * Shows a News item's URL in an embedded WebView. The title's right button opens the same URL in
 * an external browser when AndroidUtil.checkBrowser finds one, and shows a short toast otherwise.
 */
package com.valravia.sku.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.blankj.utilcode.util.ToastUtils;
import com.valravia.sku.R;
import com.valravia.sku.home.beans.News;
import com.valravia.sku.util.AndroidUtil;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.concurrent.TimeUnit;

public class NewsWebActivity extends BaseActivity {

    News news;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web);

        View titleRightBtn = this.findViewById(R.id.title_right_btn);
        // The button tap is throttled to one per second and leads to onClick, which reads the news
        // field.
        compositeDisposable.add(RxView.clicks(titleRightBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> onClick()));

        webView = (WebView) this.findViewById(R.id.web_view);

        onBackMain();
        onBack();
        showTitleRightDrawableButton(R.mipmap.common_title_browser_btn);

        news = getIntent().getParcelableExtra("info");

        // Without a News object in the "info" extra, the activity finishes before setting the
        // title or loading anything.
        if (news == null) {
            finish();
            return;
        }

        setTitleText(R.string.news_title);
        webView.loadUrl(news.getUrl());

    }

    private void onClick() {
        if (AndroidUtil.checkBrowser(mContext)) {
            AndroidUtil.startWeb(mContext, news.getUrl());
        } else {
            ToastUtils.showShort(R.string.no_browser);
        }
    }
}
