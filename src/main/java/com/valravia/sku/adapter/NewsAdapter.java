/*
 * Shows each News item as one text row holding its title; count, item and id come from
 * MyBaseAdapter.
 */
package com.valravia.sku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.sku.home.beans.News;

import java.util.List;

/**
 * One row per news item, showing its title.
 */
public class NewsAdapter extends MyBaseAdapter<News> {

    public NewsAdapter(Context context, List<News> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows use the platform's one-line layout, whose root is a TextView, so the cast below
        // holds; recycled rows are reused.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(datas.get(position).getTitle());
        return convertView;
    }
}
