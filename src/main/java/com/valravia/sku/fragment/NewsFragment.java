/*
 * Lists news items with pull-to-refresh and load-more, fetched through HomeNewsPresenter. A
 * refresh asks the presenter with isLoadMore false and an empty key; loading more passes the URL
 * of the last loaded item as the key. The presenter answers through showNews, which replaces or
 * appends to the adapter's list, or through showReqNewsError, which closes both header and footer
 * as failed. Item taps, throttled to one per second, open NewsWebActivity with the tapped News as
 * the "info" extra.
 */
package com.valravia.sku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.valravia.common.utils.ListUtil;
import com.valravia.sku.R;
import com.valravia.sku.activity.NewsWebActivity;
import com.valravia.sku.adapter.NewsAdapter;
import com.valravia.sku.home.HomeNewsContract;
import com.valravia.sku.home.HomeNewsPresenter;
import com.valravia.sku.home.beans.News;
import com.jakewharton.rxbinding3.widget.RxAdapterView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsFragment extends BaseFragment implements HomeNewsContract.View, OnRefreshListener, OnLoadMoreListener {

    private HomeNewsPresenter presenter;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called first so that mContext is set before the header, footer and adapter are built
        // with it.
        super.onCreateView(inflater, container, savedInstanceState);
        // The presenter is handed this fragment's disposable container, which BaseFragment clears
        // when the view is destroyed.
        presenter = new HomeNewsPresenter(compositeDisposable);
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.frag_news, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.list_view);
        compositeDisposable.add(RxAdapterView.itemClicks(listView).throttleFirst(1, TimeUnit.SECONDS).subscribe(it -> {
            // it is the clicked position, used as an index into the adapter's list.
            onItemClick((int) it);
        }));
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // autoRefresh triggers onRefresh, so the first load happens without a pull.
        refreshLayout.autoRefresh();
        // Starts with null data; showNews creates the list on the first result.
        newsAdapter = new NewsAdapter(mContext, null);
        listView.setAdapter(newsAdapter);
        setTitleText(view, R.string.news_title);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super has already cleared the shared disposables.
        presenter.detachView();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // isLoadMore false makes showNews replace the list rather than append to it.
        presenter.getNews(false, "");
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The paging key is the URL of the last loaded item. With no items, or an item with no
        // URL, no request is made and the footer is closed at once.
        List<News> news = newsAdapter.datas;
        if (ListUtil.isNullOrEmpty(news)) {
            refreshLayout.finishLoadMore(true);
            return;
        }
        String nextUrl = news.get(news.size() - 1).getUrl();
        if (nextUrl == null) {
            refreshLayout.finishLoadMore(true);
            return;
        }
        presenter.getNews(true, nextUrl);
    }

    private void onItemClick(int position) {
        // The position indexes datas directly, which showNews keeps in the order it is displayed.
        News item = newsAdapter.datas.get(position);
        Intent intent = new Intent();
        intent.setClass(mContext, NewsWebActivity.class);
        intent.putExtra("info", item);
        showActivity(intent);
    }

    @Override
    public void showReqNewsError(String message) {
        // Both header and footer are closed as failed because the error does not say which request
        // it belongs to.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

    NewsAdapter newsAdapter;

    @Override
    public void showNews(boolean isLoadMore, List<News> newsList) {
        // Both indicators are closed as successful whichever request this result answers.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        // The first result creates the list with room for 15 items.
        if (ListUtil.isNull(newsAdapter.datas)) newsAdapter.datas = new ArrayList<>(15);
        // For example, with 10 items shown, a load-more page of 10 gives 20, while a refresh
        // returning 10 leaves exactly those 10.
        if (isLoadMore) {
            newsAdapter.datas.addAll(newsList);
        } else {
            newsAdapter.datas.clear();
            newsAdapter.datas.addAll(newsList);
        }
        // Redraws the list after either path, so new or replaced items appear.
        newsAdapter.notifyDataSetChanged();
    }
}
