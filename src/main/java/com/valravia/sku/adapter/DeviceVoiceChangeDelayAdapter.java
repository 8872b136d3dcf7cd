/*
 * Shows one row per channel with a horizontal picker of delays from 0S to 60S. The delays passed
 * to the constructor are copied into an int array that sets each row's choice; picking a value
 * writes it back there and reports the 1-based channel and the delay to the listener.
 */
package com.valravia.sku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.sku.R;
import com.valravia.sku.entity.Device;
import com.valravia.widget.view.AutoAdjustHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class DeviceVoiceChangeDelayAdapter extends MyBaseAdapter {

    private boolean allOpen;
    private Device device;
    /**
     * Copied, so later changes here never touch the caller's byte array.
     */
    private int[] delay;

    public interface OnChannelDelayChangedListener{
        void onChannelDelayChanged(byte channel, byte delay);
    }

    private OnChannelDelayChangedListener onChannelDelayChangedListener;

    /**
     * Each row reads the delay at its own position, so the delay array needs an entry for every
     * list position.
     */
    public DeviceVoiceChangeDelayAdapter(Context context, List<Integer> datas, boolean allOpen, Device device, byte[] delay) {
        super(context, datas);
        this.allOpen = allOpen;
        this.device = device;
        this.delay = new int[delay.length];
        for (int i = 0; i < delay.length; i++) {
            this.delay[i] = delay[i];
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_device_voice_change_delay, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, position);
        return convertView;
    }

    private void bind(ViewHolder holder, int position){
        String channel = position + 1 + "";
        String channelText = context.getResources().getString(R.string.device_voice_change_delay_channel, channel);
        holder.channel.setText(channelText);
        List<String> delayData = new ArrayList<>();
        // Builds 61 labels, 0S to 60S, so a label's index equals its number of seconds.
        for (int i = 0; i < 61; i++) {
            delayData.add(i + "S");
        }
        holder.scrollView.setData(delayData);
        holder.scrollView.setOnDataChangeListener((view, index) -> {
            // Channels are reported 1-based: position 0 becomes channel 1.
            byte ch = (byte) (position + 1);
            // The table maps each index to itself, so the delay sent equals the picked index:
            // choosing 15S at index 15 gives 15.
            byte[] delayData1 = new byte[61];
            for (int i = 0; i < delayData1.length; i++) {
                delayData1[i] = (byte) i;
            }
            byte de = delayData1[index];
            // Stored so that when the row is rebound after scrolling, chooseValue below restores
            // this choice.
            delay[position] = de;
            if(onChannelDelayChangedListener != null){
                onChannelDelayChangedListener.onChannelDelayChanged(ch, de);
            }
        });
        // The selection comes from this array: the constructor's values, then each change made in
        // the picker, which also goes to the listener.
        holder.scrollView.chooseValue(this.delay[position]);
    }

    public void setOnChannelDelayChangedListener(OnChannelDelayChangedListener onChannelDelayChangedListener) {
        this.onChannelDelayChangedListener = onChannelDelayChangedListener;
    }

    /**
     * Caches the two views of a row so that rebinding skips findViewById.
     */
    static class ViewHolder {

        TextView channel;

        AutoAdjustHorizontalScrollView scrollView;

        public ViewHolder(View view) {
            channel = (TextView) view.findViewById(R.id.device_channel);
            scrollView = (AutoAdjustHorizontalScrollView) view.findViewById(R.id.delay_scroll_view);
        }
    }
}
