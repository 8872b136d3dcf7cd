/*
 * Holds the devices shown in a RecyclerView and keeps the view in step by calling a notify method
 * after each change to the list. Devices are identified by their IP string: lookup, containment,
 * removal and panel-state updates all compare getIp() values, not object identity. Each row is
 * inflated from one layout into a DeviceListViewHolder, which gets the CompositeDisposable and
 * WifiManager passed to the constructor. onBindViewHolder hands that holder the device at its row
 * position.
 */
package com.valravia.sku.home.adapters;

import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.sku.R;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.viewholders.DeviceListViewHolder;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * 限制：这个仅仅只能在main线程使用，不能在其他线程使用！
 */
public final class DeviceListAdapter extends RecyclerView.Adapter<DeviceListViewHolder> {
    /**
     * Backing list in display order: row i shows element i, so every change here must be followed
     * by a notify call or the view goes stale.
     */
    private ArrayList<Device> deviceArrayList = new ArrayList<>(5);
    private CompositeDisposable compositeDisposable;
    private WifiManager wifiManager;

    public DeviceListAdapter(CompositeDisposable compositeDisposable, WifiManager wifiManager) {
        this.compositeDisposable = compositeDisposable;
        this.wifiManager = wifiManager;
    }

    /**
     * Removes only the first device with a matching IP. The whole list is redrawn even when
     * nothing matched.
     */
    public void removeDevice(String ip) {
        ListIterator<Device> iterator = this.deviceArrayList.listIterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if (device.getIp().equals(ip)) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Read-only view over the live list, so later adapter changes show through it and callers
     * cannot modify it.
     */
    public List<Device> getContent() {
        return Collections.unmodifiableList(deviceArrayList);
    }


    /**
     * Matches by IP only, so a different Device object with the same IP counts as present.
     */
    public boolean contain(Device device) {
        if (device == null) {
            throw new IllegalArgumentException("Device is null");
        }
        for (Device d : deviceArrayList) {
            if (d.getIp().equals(device.getIp())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position of the first device with the same IP, or -1 if there is none. The
     * device must not be null. The index suits updateDevice(int, Device), whose set() needs 0 to
     * size-1.
     */
    public int indexOfDevice(Device device) {
        for (int i = 0; i < deviceArrayList.size(); ++i) {
            if (device.getIp().equals(deviceArrayList.get(i).getIp())) {
                return i;
            }
        }
        return -1;
    }

    public void updateDevice(int index, Device device) {
        this.deviceArrayList.set(index, device);
        notifyItemChanged(index);
    }

    /**
     * Writes the new channel states into the matching device's own array in place, then refreshes
     * only that row. The device's array must be at least as long as newPanelStates. When the
     * states are equal the loop moves on, so i ends at size and no row is refreshed: old {1,0} and
     * new {1,0} leave the view untouched.
     */
    public void updateDevice(String deviceIP, int[] newPanelStates) {
        int i;
        for (i = 0; i < deviceArrayList.size(); ++i) {
            Device device = this.deviceArrayList.get(i);
            if (deviceIP.equals(device.getIp())) {
                int[] oldPanelStates = device.getChannelState();
                // 这一段实际上算优化子程序
                boolean unchanged = true;
                for (int j = 0; j < newPanelStates.length; ++j) {
                    if (newPanelStates[j] != oldPanelStates[j]) {
                        unchanged = false;
                        break;
                    }
                }
                if (!unchanged) {
                    for (int j = 0; j < newPanelStates.length; ++j) {
                        oldPanelStates[j] = newPanelStates[j];
                    }
                    System.arraycopy(newPanelStates, 0, oldPanelStates, 0, newPanelStates.length);
                    break;
                }
            }
        }
        // 没有找到需要更新的设备
        if (i >= deviceArrayList.size()) {
            i = -1;
        }
        if (i != -1) {
            notifyItemChanged(i);
        }
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter.
     */
    public void setDeviceArrayList(List<Device> deviceList) {
        if (deviceList == null) {
            throw new NullPointerException("Device list is null");
        }
        deviceArrayList.clear();
        deviceArrayList.addAll(deviceList);
        notifyDataSetChanged();
    }

    /**
     * Adds at the end with no duplicate-IP check. Callers use contain() when duplicates matter.
     */
    public void appendDevice(Device device) {
        if (device == null) {
            throw new NullPointerException("Device is null");
        }
        deviceArrayList.add(device);
        notifyDataSetChanged();
    }

    public void clearAll() {
        this.deviceArrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                                      .inflate(R.layout.recycler_item_device_list, viewGroup, false);
        // Every holder shares the same CompositeDisposable and WifiManager, so disposing that
        // composite affects all rows.
        return new DeviceListViewHolder(itemView, compositeDisposable, wifiManager);
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder deviceListViewHolder, int i) {
        deviceListViewHolder.fill(this.deviceArrayList.get(i));
    }

    @Override
    public int getItemCount() {
        return deviceArrayList.size();
    }

}
