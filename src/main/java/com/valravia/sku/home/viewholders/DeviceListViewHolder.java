/*
 * Binds one Device to a list row and wires its two taps. A tap on the state area is throttled and
 * then posts a ToggleDeviceAllChannelStatesEvent on the default EventBus. A tap elsewhere on the
 * row opens DeviceActivity with the device as the "info" extra. Both taps first check Wi-Fi and
 * stop with a toast when it is off. The click subscription lives in a CompositeDisposable owned by
 * the caller, which ends it by clearing or disposing that container.
 */
package com.valravia.sku.home.viewholders;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.sku.R;
import com.valravia.sku.activity.DeviceActivity;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.events.ToggleDeviceAllChannelStatesEvent;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public final class DeviceListViewHolder extends RecyclerView.ViewHolder {
    private WifiManager wifiManager;
    private CompositeDisposable compositeDisposable;
    private TextView tvName;
    private TextView debugTvIp;
    private ImageView ivAllChannelStates;
    private RelativeLayout rlDeviceState;
    private Disposable stateClicks;

    public DeviceListViewHolder(View itemView, CompositeDisposable compositeDisposable,
                                WifiManager wifiManager) {
        super(itemView);

        rlDeviceState = itemView.findViewById(R.id.rl_device_state_img);
        tvName = itemView.findViewById(R.id.tv_device_name);
        debugTvIp = itemView.findViewById(R.id.debug_tv_ip);
        ivAllChannelStates = itemView.findViewById(R.id.iv_device_state);

        this.compositeDisposable = compositeDisposable;
        this.wifiManager = wifiManager;
    }

    public void fill(final Device device) {
        // The previous bind's subscription goes before the new one takes the view's listener.
        if (stateClicks != null) {
            compositeDisposable.remove(stateClicks);
        }
        // throttleFirst lets the first click of each one-second window through and drops the rest,
        // so quick repeated taps post one event.
        compositeDisposable.add(stateClicks = RxView.clicks(rlDeviceState)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(v -> {
                    if (isNotWifiEnabled()) {
                        return;
                    }

                    final List<Pair<Byte, Byte>> channelStates = new ArrayList<>(device.getChannelAmount());
                    // Every channel goes on (0x01) if all are off, otherwise every channel goes
                    // off (0x00); e.g. a three-channel device with one channel on gets 0x00 for
                    // each.
                    final byte targetChannelState = device.isAllChannelStatesOff() ? (byte) 0x01 : (byte) 0x00;
                    // The counter is pre-incremented inside the add, so channels are numbered from
                    // 1: three channels give the pairs (1, t), (2, t), (3, t).
                    for (int i = 0; i < device.getChannelAmount(); ) {
                        channelStates.add(new Pair<>((byte) ++i, targetChannelState));
                    }

                    EventBus.getDefault().post(new ToggleDeviceAllChannelStatesEvent(device.getIp(), channelStates));
                })
        );

        // setOnClickListener replaces the previous row listener, so unlike the Rx subscription
        // this needs no cleanup on rebind.
        itemView.setOnClickListener(v -> {
            if (isNotWifiEnabled()) {
                return;
            }

            final Intent intent = new Intent();
            intent.putExtra("info", device);
            intent.setClass(itemView.getContext(), DeviceActivity.class);
            itemView.getContext().startActivity(intent);
        });

        tvName.setText(device.getName());

        ivAllChannelStates.setImageResource(device.isAllChannelStatesOff() ? R.drawable.device_list_not_light : R.drawable.device_list_light);
    }

    /**
     * Returns true, after showing a long toast, when Wi-Fi is off; callers simply return on true.
     */
    private boolean isNotWifiEnabled() {
        if (wifiManager.isWifiEnabled()) {
            return false;
        }

        Toast.makeText(itemView.getContext(), "请先打开无线WiFi连接", Toast.LENGTH_LONG).show();
        return true;
    }
}
