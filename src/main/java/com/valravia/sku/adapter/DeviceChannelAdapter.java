/*
 * Fills a list with one row per device channel, each showing a numbered label, an on/off checkbox
 * and a voice label. Every row is a pair whose first value is the switch state and whose second is
 * a command byte, turned into text by Device.getKeyVoiceTextByCommand. Row views are recycled
 * through a ViewHolder, and each bind swaps the row's click subscription in the caller's
 * CompositeDisposable so that clicks reach the listener with the current position.
 */
package com.valravia.sku.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valravia.sku.R;
import com.valravia.sku.entity.Device;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

/**
 * first equal to 1 means the switch is on; any other value shows it off.
 */
public class DeviceChannelAdapter extends MyBaseAdapter<Pair<Integer, Integer>> {

    private static final int VIEW_TYPE_SWITCH = 1;
    private CompositeDisposable compositeDisposable;

    public interface OnChannelSwitchClickedListener{
        void onChannelSwitchClicked(int channelPosition, boolean open);
    }

    private OnChannelSwitchClickedListener onChannelSwitchClickedListener;

    /**
     * The caller owns the CompositeDisposable, so disposing it ends every row's click subscription
     * at once.
     */
    public DeviceChannelAdapter(Context context, List<Pair<Integer, Integer>> datas, CompositeDisposable compositeDisposable) {
        super(context, datas);
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_SWITCH;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when there is nothing to recycle; otherwise its holder comes
        // from the tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_device_channel, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, position);
        return convertView;
    }
    public void setOnChannelSwitchClickedListener(OnChannelSwitchClickedListener onChannelSwitchClickedListener) {
        this.onChannelSwitchClickedListener = onChannelSwitchClickedListener;
    }

    private void bind(ViewHolder holder, int position) {
        Pair<Integer, Integer> row = datas.get(position);
        // Rows that are null or have a null part are left unbound.
        if(row == null || row.first == null || row.second == null ){
            return;
        }
        // Labels are 1-based, so position 0 shows the channel text followed by 1.
        holder.channel.setText(context.getText(R.string.device_channel).toString() + (position + 1));
        holder.channelSwitch.setChecked(row.first == 1);
        String keyVoiceText = Device.getKeyVoiceTextByCommand(row.second.byteValue());
        // "N" means the command has no voice text; position 2 then shows 第3路.
        if(keyVoiceText.equals("N")){
            keyVoiceText = String.format(Locale.CHINA, "第%d路", position + 1);
        }
        holder.channelVoice.setText(keyVoiceText);
        // Reports the checkbox state after the click toggled it, along with the 0-based position.
        // The subscription goes into the caller's CompositeDisposable. The row's earlier one is
        // removed from it first, so rebinding a row replaces its subscription.
        if (holder.clicks != null) {
            compositeDisposable.remove(holder.clicks);
        }
        holder.clicks = RxView.clicks(holder.channelSwitch).subscribe(v -> {
            if(onChannelSwitchClickedListener != null){
                onChannelSwitchClickedListener.onChannelSwitchClicked(position, holder.channelSwitch.isChecked());
            }
        });
        compositeDisposable.add(holder.clicks);
    }

    static class ViewHolder {

        TextView channel;

        TextView channelVoice;

        CheckBox channelSwitch;

        /**
         * The current click subscription of the view, kept so that the next bind can remove it
         * from the shared set.
         */
        Disposable clicks;

        ViewHolder(View view) {
            channel = (TextView) view.findViewById(R.id.device_channel);
            channelVoice = (TextView) view.findViewById(R.id.device_channel_voice);
            channelSwitch = (CheckBox) view.findViewById(R.id.device_channel_switch);
        }
    }
}
