/*
 * Shows the devices found by UDP discovery and opens the clocking screen for the one tapped.
 * Discovered devices arrive as UDPNewDeviceDiscoveredEvent on the main thread through the default
 * EventBus. The fragment is registered on the bus in onCreateView and unregistered in
 * onDestroyView. Each event inserts or replaces an entry, keyed by IP, in the adapter's datas
 * list. A DataSetObserver attached to the adapter hides or shows the bottom line whenever that
 * list changes. Item clicks are throttled, and their subscription is kept in compositeDisposable
 * from BaseFragment.
 */
package com.valravia.sku.home;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.common.utils.ListUtil;
import com.valravia.sku.R;
import com.valravia.sku.activity.DeviceClockingActivity;
import com.valravia.sku.adapter.DeviceClockingListAdapter;
import com.valravia.sku.entity.Device;
import com.valravia.sku.fragment.BaseFragment;
import com.valravia.sku.wifi.udp.events.UDPNewDeviceDiscoveredEvent;
import com.jakewharton.rxbinding3.widget.RxAdapterView;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClockingFragment extends BaseFragment {
    /**
     * Created only while null, so the adapter and its datas list outlive a destroyed view and keep
     * the devices already found.
     */
    private DeviceClockingListAdapter mAdapter;
    private EventBus eventBus;
    private View bottomLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        View root = inflater.inflate(R.layout.frag_clocking, null);
        bottomLine = root.findViewById(R.id.bottom_line);
        ListView listView = root.findViewById(R.id.list_view);
        TextView titleText = root.findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("选择设备");
        if (mAdapter == null) {
            mAdapter = new DeviceClockingListAdapter(getActivity(), null);
        }
        // Registered with each view, as onDestroyView unregisters it.
        mAdapter.registerDataSetObserver(dataSetObserver);
        listView.setAdapter(mAdapter);

        // throttleFirst lets through only the first click in each one-second window, so a fast
        // double tap starts the activity once; position indexes mAdapter.datas directly.
        Disposable disposable = RxAdapterView.itemClicks(listView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((position) -> {
                    Intent clockIntent = new Intent(getActivity(), DeviceClockingActivity.class);
                    // The tapped Device is handed to DeviceClockingActivity under the extra key
                    // "info".
                    clockIntent.putExtra("info", mAdapter.datas.get(position));
                    clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(clockIntent);
                });
        compositeDisposable.add(disposable);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //去掉窗口标题和返回键
        view.findViewById(R.id.rl_back_all).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the next view does not add a second copy
        // of the same observer.
        mAdapter.unregisterDataSetObserver(dataSetObserver);
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Adds a newly discovered device to the list, or replaces the entry with the same IP address.
     *
     * @param event event carrying the discovered device
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUDPNewDeviceDiscovered(UDPNewDeviceDiscoveredEvent event) {
        // Events that arrive before an adapter exists are dropped, not queued.
        if (event == null || mAdapter == null) {
            return;
        }

        Device discoveredDevice = event.getDevice();

        //Creates the list on the first discovery
        if (ListUtil.isNull(mAdapter.datas)) {
            // 10 is only the initial capacity; the list grows as more devices are found.
            mAdapter.datas = new ArrayList<>(10);
            mAdapter.datas.add(discoveredDevice);
            mAdapter.notifyDataSetChanged();
            return;
        }
        boolean isNewDevice = true;
        //Otherwise checks if list contains the newly discovered device according to its IP addr
        for (ListIterator<Device> it = mAdapter.datas.listIterator(); it.hasNext(); ) {
            Device device = it.next();
            if (device.getIp().equals(discoveredDevice.getIp())) {
                it.remove();
                it.add(discoveredDevice);
                isNewDevice = false;
                break;
            }
        }
        if (isNewDevice) {
            mAdapter.datas.add(0, discoveredDevice);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after each notifyDataSetChanged: the bottom line is hidden when datas is null or empty
     * and shown otherwise.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            bottomLine.setVisibility(ListUtil.isNullOrEmpty(mAdapter.datas) ? View.GONE : View.VISIBLE);
        }
    };
}
