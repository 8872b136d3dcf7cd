/*
 * Shows each Device of the list as one text row holding its name; count, item and id come from
 * MyBaseAdapter.
 */
package com.valravia.sku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.sku.entity.Device;

import java.util.List;

/**
 * One row per discovered panel, showing its name.
 */
public class DeviceClockingListAdapter extends MyBaseAdapter<Device> {

    public DeviceClockingListAdapter(Context context, List<Device> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; new ones use the platform's one-line layout, whose root view
        // is the TextView the cast below needs.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(datas.get(position).getName());
        return convertView;
    }
}
