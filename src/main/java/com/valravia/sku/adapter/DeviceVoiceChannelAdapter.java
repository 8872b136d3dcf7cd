/*
 * Shows one row per channel with a 1-based channel label and the name of the light or curtain that
 * its voice command stands for. Each list value is cut to a byte and looked up in a fixed switch
 * of 31 commands; anything else shows an empty name. Row views are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.valravia.sku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.sku.R;

import java.util.List;
import java.util.Locale;

public class DeviceVoiceChannelAdapter extends MyBaseAdapter<Integer> {

    /**
     * Each value in datas is one channel's voice command, in channel order.
     */
    public DeviceVoiceChannelAdapter(Context context, List<Integer> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no view to recycle; otherwise the holder comes back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_device_voice_channel, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, position);
        return convertView;
    }

    private void bind(ViewHolder holder, int position) {
        // The 1-based number goes into both the channel label and the default voice text.
        String channel = (position + 1) + "";
        String channelText = context.getResources().getString(R.string.device_channel_voice, channel);
        holder.channel.setText(channelText);
        // byteValue keeps only the low 8 bits, so 0x101 matches case 0x01 and 0x100 shows the
        // default text.
        int command = datas.get(position).byteValue();
        switch (command) {
            // Zero means no custom name: position 2 shows 默认(第3路), the default text carrying the
            // 1-based channel number.
            case 0x00:
                holder.voice.setText(String.format(Locale.CHINA, "默认(第%s路)", channel));
                break;
            // Codes 0x01 through 0x1B name kinds of lights, one name per code.
            case 0x01:
                holder.voice.setText("主灯");
                break;
            case 0x02:
                holder.voice.setText("筒灯");
                break;
            case 0x03:
                holder.voice.setText("射灯");
                break;
            case 0x04:
                holder.voice.setText("灯带");
                break;
            case 0x05:
                holder.voice.setText("吊灯");
                break;
            case 0x06:
                holder.voice.setText("壁灯");
                break;
            case 0x07:
                holder.voice.setText("阳台灯");
                break;
            case 0x08:
                holder.voice.setText("吸顶灯");
                break;
            case 0x09:
                holder.voice.setText("日光灯");
                break;
            case 0x0A:
                holder.voice.setText("走廊灯");
                break;
            case 0x0B:
                holder.voice.setText("厨房灯");
                break;
            case 0x0C:
                holder.voice.setText("荧光灯");
                break;
            case 0x0D:
                holder.voice.setText("台灯");
                break;
            case 0x0E:
                holder.voice.setText("落地灯");
                break;
            case 0x0F:
                holder.voice.setText("平板灯");
                break;
            case 0x10:
                holder.voice.setText("卫浴灯");
                break;
            case 0x11:
                holder.voice.setText("镜前灯");
                break;
            case 0x12:
                holder.voice.setText("轨道灯");
                break;
            case 0x13:
                holder.voice.setText("床头灯");
                break;
            case 0x14:
                holder.voice.setText("书桌灯");
                break;
            case 0x15:
                holder.voice.setText("水晶灯");
                break;
            case 0x16:
                holder.voice.setText("楼梯灯");
                break;
            case 0x17:
                holder.voice.setText("景观灯");
                break;
            case 0x18:
                holder.voice.setText("背景灯");
                break;
            case 0x19:
                holder.voice.setText("阅读灯");
                break;
            case 0x1A:
                holder.voice.setText("衣柜灯");
                break;
            case 0x1B:
                holder.voice.setText("路灯");
                break;
            // Codes 0x1C through 0x1E name curtain types rather than lights.
            case 0x1C:
                holder.voice.setText("布帘");
                break;
            case 0x1D:
                holder.voice.setText("纱帘");
                break;
            case 0x1E:
                holder.voice.setText("窗帘");
                break;
            // Any other code, 0x1F upward or a negative byte, blanks the text, so a recycled row
            // never keeps the last name.
            default:
                holder.voice.setText("");
                break;
        }
    }

    /**
     * Caches both text views so that rebinding a recycled row skips the lookups.
     */
    static class ViewHolder {

        TextView channel;

        TextView voice;

        public ViewHolder(View view) {
            channel = (TextView) view.findViewById(R.id.device_channel);
            voice = (TextView) view.findViewById(R.id.device_voice_setting_voice);
        }
    }
}
