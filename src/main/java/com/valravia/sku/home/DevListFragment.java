/*
 * Home screen that lists the panels found on the local network and lets the user switch their
 * channels. The UDP broadcast service is bound in onStart and unbound in onStop; once it connects
 * with Wi-Fi on, it receives and broadcasts for the main panel type. Each reply that passes the
 * length and CRC checks becomes a Device, which is re-posted as UDPNewDeviceDiscoveredEvent and
 * appended to or updated in the adapter. A new device also starts and binds
 * TCPConnectivityService, which sends channel commands and whose replies update channel states.
 * The view also shows weather from a presenter, a Wi-Fi setup popup moved clear of the camera
 * cutout, and a network state receiver.
 */
package com.valravia.sku.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.sku.R;
import com.valravia.sku.activity.WifiSettingActivity;
import com.valravia.sku.device.beans.DeviceBroadcastReceiveState;
import com.valravia.sku.device.events.TCPExecutionEvent;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.entity.Device;
import com.valravia.sku.fragment.BaseFragment;
import com.valravia.sku.home.adapters.DeviceListAdapter;
import com.valravia.sku.home.adapters.HomeBannerAdapter;
import com.valravia.sku.home.events.PhoneOnlineStateEvent;
import com.valravia.sku.home.events.ToggleDeviceAllChannelStatesEvent;
import com.valravia.sku.home.receivers.NetworkStateBroadcastReceiver;
import com.valravia.sku.home.services.BindableUDPBroadcastService;
import com.valravia.sku.utils.RomUtilKt;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.ErrorCodes;
import com.valravia.sku.wifi.beans.TCPDeviceResp;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import com.valravia.sku.wifi.udp.events.UDPBroadcastSentEvent;
import com.valravia.sku.wifi.udp.events.UDPNewDeviceDiscoveredEvent;
import com.valravia.sku.wifi.udp.events.UDPSingleCastReceiveEvent;
import com.valravia.sku.wifi.util.ByteUtil;
import com.jakewharton.rxbinding3.view.RxView;

import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.valravia.sku.ConstantKt.PANEL_TYPE_MAIN;

public class DevListFragment extends BaseFragment implements HomeDeviceListContract.View {
    /**
     * Also passed as the caller key to start and stop UDP receive and broadcast, so both sides
     * must use this same value.
     */
    public static final String TAG = "DevListFragment";
    private RelativeLayout rlPopWifiConfigure;
    private LinearLayout llPopWifiConfigure;
    private LinearLayout llPopPanelWifiConfigure;
    private LinearLayout llPopIrWifiConfigure;
    private DeviceListAdapter deviceListAdapter;
    private HomeBannerAdapter bannerAdapter;
    private EventBus eventBus;
    private WifiManager wifiManager;
    private BindableUDPBroadcastService broadcastService;
    private TCPConnectivityService tcpConnectivityService;
    private TextView tvWeatherDesc;
    private ImageView ivWeatherDetail;
    private ViewPager vpImgs;
    private HomeDeviceListContract.Presenter presenter;
    /**
     * broadcastService is non-null only between onServiceConnected and either
     * onServiceDisconnected or unbindUDPBroadcastService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BindableUDPBroadcastService.BindableUDPBroadcastServiceBind binder =
                    (BindableUDPBroadcastService.BindableUDPBroadcastServiceBind) service;
            broadcastService = binder.getService();
            // In case that error occurs when startUDPReceive gets called when Wi-Fi module is OFF.
            if (wifiManager.isWifiEnabled()) {
                // If Wi-Fi is off when the connection arrives, neither is started, and this class
                // starts them again only on the next bind in onStart.
                broadcastService.startUDPReceive(TAG, PANEL_TYPE_MAIN);
                broadcastService.startUDPBroadcast(PANEL_TYPE_MAIN, TAG);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            broadcastService = null;
        }
    };
    /**
     * tcpConnectivityService stays null until this connects, which onAllSwitchToggled checks
     * before sending.
     */
    private ServiceConnection scConnectivityService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TCPConnectivityService.TCPConnectivityServiceBinder connectivityServiceBinder =
                    (TCPConnectivityService.TCPConnectivityServiceBinder) service;
            tcpConnectivityService = connectivityServiceBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            tcpConnectivityService = null;
        }
    };
    /**
     * Per-IP receive and broadcast times, changed by onDeviceDiscovered and onUDPBroadcastSent
     * inside synchronized(this).
     */
    private Set<DeviceBroadcastReceiveState> deviceBroadcastReceiveStates = new HashSet<>();
    /**
     * Height of the camera cutout found on one device model; it is added to the popup's top margin
     * once and then reset to 0.
     */
    private int cutoutHeight = 0;
    /**
     * Records that bindService was called, not that the service has connected, so an unbind is
     * still done for a connection that is still pending.
     */
    private boolean udpServiceBound = false;
    private boolean tcpServiceBound = false;
    private NetworkStateBroadcastReceiver receiver;
    private IntentFilter intentFilter;

    /**
     * This default constructor must be implemented
     */
    public DevListFragment() {
        super();
        // Made once per fragment instance, so the same receiver object is registered and
        // unregistered across view recreations.
        receiver = new NetworkStateBroadcastReceiver();
        intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A new presenter per view, detached again in onDestroyView so it no longer calls back
        // into a destroyed view.
        presenter = new HomeDeviceListPresenter();
        presenter.attachView(this);

        // The Wi-Fi service is looked up on the application context, not on the Activity.
        Context appCtx = mContext.getApplicationContext();
        wifiManager = ((WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE));
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        View devListFrag = inflater.inflate(R.layout.fragment_device_list, null);
        rlPopWifiConfigure = devListFrag.findViewById(R.id.rl_pop_wifi_configure);
        llPopWifiConfigure = devListFrag.findViewById(R.id.ll_pop_wifi_configure);
        llPopPanelWifiConfigure = devListFrag.findViewById(R.id.ll_pop_panel_wifi_configure);
        llPopIrWifiConfigure = devListFrag.findViewById(R.id.ll_pop_ir_wifi_configure);
        tvWeatherDesc = devListFrag.findViewById(R.id.tv_home_weather_desc);
        ImageView btnAdd = devListFrag.findViewById(R.id.head_add_device);
        ivWeatherDetail = devListFrag.findViewById(R.id.iv_weather_detail);
        vpImgs = devListFrag.findViewById(R.id.vp_images);

        if (bannerAdapter == null) {
            bannerAdapter = new HomeBannerAdapter(getChildFragmentManager());
        }
        vpImgs.setAdapter(bannerAdapter);

        // Unlike the banner adapter, this one is recreated with each view, so the device list
        // starts empty after a view is rebuilt.
        deviceListAdapter = new DeviceListAdapter(compositeDisposable, wifiManager);
        RecyclerView rvDevices = devListFrag.findViewById(R.id.rv_devices);
        rvDevices.setHasFixedSize(true);
        rvDevices.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvDevices.setAdapter(deviceListAdapter);

        // Shows the wifi configuration popup when the add icon is clicked.
        compositeDisposable.add(RxView.clicks(btnAdd)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::showConfigureWifiDialog));

        // A tap on the dimmed layer around the popup closes it.
        compositeDisposable.add(RxView.clicks(rlPopWifiConfigure)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> rlPopWifiConfigure.setVisibility(View.GONE)));

        // Each popup choice closes the popup first and then opens WifiSettingActivity with the
        // matching configure type.
        compositeDisposable.add(RxView.clicks(llPopPanelWifiConfigure)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> {
                    rlPopWifiConfigure.setVisibility(View.GONE);
                    toConfigureWifi(WifiSettingActivity.WIFI_CONFIGURE_FOR_PANEL);
                }));

        compositeDisposable.add(RxView.clicks(llPopIrWifiConfigure)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> {
                    rlPopWifiConfigure.setVisibility(View.GONE);
                    toConfigureWifi(WifiSettingActivity.WIFI_CONFIGURE_FOR_IR);
                }));

        // Notch (display cutout) screens
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            // getRootWindowInsets requires Android 6.0 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                // Deferred with post because getRootWindowInsets returns null until the decor view
                // is attached.
                decorView.post(() -> {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    // Display cutouts are only reported from API 28
                    if (insets == null || Build.VERSION.SDK_INT < 28) {
                        return;
                    }
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout == null) {
                        return;
                    }
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects == null) {
                        return;
                    }
                    // Only on this model is the first bounding rect used; on all other devices no
                    // margin changes.
                    if (RomUtilKt.isSamsungGalaxy10Plus()) {
                        Rect rect = rects.get(0);
                        // Moves the add icon below the camera hole.
                        cutoutHeight = rect.height();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnAdd.getLayoutParams();
                        // For example, a top margin of 24 px and a cutout rect 80 px high give 104
                        // px, and cutoutHeight keeps 80 for the popup.
                        params.topMargin += rect.height();
                        btnAdd.setLayoutParams(params);
                    }
                });
            }
        }

        // The result comes back through showWeatherDetail or showRequestWeatherError.
        presenter.requestWeatherDetail();
        this.registerNetworkStateReceiver();

        return devListFrag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The TCP service is unbound before stopService, because Android keeps a started service
        // alive while a BIND_AUTO_CREATE binding is still held.
        presenter.detachView();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        this.unbindTCPConnectivityService();
        this.stopTCPConnectivityService();
        this.unregisterNetworkStateReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unbind in onStop, so UDP discovery runs only while the fragment is
        // started.
        this.bindUDPBroadcastService();
    }

    private void bindUDPBroadcastService() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        // With BIND_AUTO_CREATE the service is created if needed; the binder arrives later,
        // asynchronously, in serviceConnection.
        activity.bindService(new Intent(this.getContext(), BindableUDPBroadcastService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        udpServiceBound = true;
    }

    private void unbindUDPBroadcastService() {
        // A binding whose service has not connected yet is released too.
        if (this.getActivity() == null || !udpServiceBound) {
            return;
        }
        // The stop calls need a connected service and use the same panel type and TAG as the start
        // calls.
        if (broadcastService != null) {
            broadcastService.stopUDPBroadcast(PANEL_TYPE_MAIN, TAG);
            broadcastService.stopUDPReceive(TAG, PANEL_TYPE_MAIN);
        }
        FragmentActivity activity = this.getActivity();
        // unbindService throws IllegalArgumentException for a connection that is not bound; the
        // udpServiceBound check above prevents that.
        activity.unbindService(serviceConnection);
        udpServiceBound = false;
        // Cleared here because onServiceDisconnected is not called for an explicit unbind.
        broadcastService = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.unbindUDPBroadcastService();
    }

    @Override
    public void showWeatherDetail(String locale, String temperature) {
        // Locale.ENGLISH fixes number formatting whatever the device locale; the string resource
        // takes the place and the temperature as its two arguments.
        tvWeatherDesc.setText(String.format(Locale.ENGLISH,
                getString(R.string.home_device_list_weather_desc), locale, temperature));
    }

    @Override
    public void showWeatherDetail(int resId) {
        ivWeatherDetail.setImageResource(resId);
    }

    @Override
    public void showRequestWeatherError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses a device from a UDP single cast reply of the panel and adds or updates it in the list.
     *
     * @param event received UDP single cast event carries data
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUDPSingleCastReceived(UDPSingleCastReceiveEvent event) {
        if (event == null) {
            throw new NullPointerException("The event that UDP single cast received is null");
        }
        // Replies for other panel types belong to other listeners and are ignored here.
        if (event.getPanelType() != PANEL_TYPE_MAIN) {
            return;
        }
        byte[] dataArray;
        DatagramPacket packet = event.getPacket();
        if (packet == null) {
            throw new NullPointerException("The package that UDP single cast received is null");
        }
        dataArray = packet.getData();
        // At least two bytes are needed to read the length byte at index 1.
        if (dataArray == null || dataArray.length < 2) {
            return;
        }
        // Frame length byte
        int len = dataArray[1] & 0xFF;
        // A length of exactly 0x05 is dropped silently, without the CRC check or the toast.
        if (len == 0x05) {
            return;
        }
        // The frame is len + 3 bytes long; packet.getData() returns the whole buffer, so a frame
        // longer than that buffer, or a length below 5, is dropped.
        if (len < 0x05 || len + 3 > dataArray.length) {
            return;
        }
        // The last frame byte is the CRC of all bytes before it; with len 0x0A the frame is 13
        // bytes, and byte 12 must equal the CRC of bytes 0 through 11.
        if (dataArray[len + 3 - 1] != ByteUtil.CRC(Arrays.copyOfRange(dataArray, 0, len + 3 - 1))) {
            Toast.makeText(this.getContext(), "面板回复的数据不正确！", Toast.LENGTH_LONG).show();
            return;
        }
        // The copy ends at len + 2, which is the CRC index, so the device data is bytes 7 up to
        // the byte before the CRC; with len 0x0A, size is 6 and bytes 7 through 11 are copied.
        int size = len - 1 - 3;
        byte[] readableDataArray = Arrays.copyOfRange(dataArray, 7, size - 1 + 7);
        Device device = new Device(readableDataArray);
        // An event is posted for another fragment that's interested in device's IP address parsed from received UDP packet.
        eventBus.post(new UDPNewDeviceDiscoveredEvent(device));
        if (!deviceListAdapter.contain(device)) {
            // A new device is appended, its TCP service is started with its IP, and the service is
            // bound.
            deviceListAdapter.appendDevice(device);
            launchTCPConnectivityService(device.getIp());
            bindTCPConnectivityService();
        } else {
            int indexOfDeviceInList = deviceListAdapter.indexOfDevice(device);
            // Updates the item only if the device data changed.
            if (indexOfDeviceInList != -1 && !device.equals(deviceListAdapter.getContent().get(indexOfDeviceInList))) {
                deviceListAdapter.updateDevice(indexOfDeviceInList, device);
            }
        }
    }

    /**
     * Sends the requested channel states to the device specified by its IP address.
     *
     * @param event event carrying panel data
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllSwitchToggled(ToggleDeviceAllChannelStatesEvent event) {
        // Nothing is sent before the TCP service has connected.
        if (tcpConnectivityService == null) {
            return;
        }
        // The states and the target IP from the event are passed straight through to the TCP
        // service.
        tcpConnectivityService.configureAllChannelState(event.getAllChannelStates(), event.getIp());
    }

    /**
     * Handles a TCP response of a device and updates its channel states in the list.
     *
     * @param tcpEvent event carrying panel data
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTCPExecuted(TCPExecutionEvent tcpEvent) {
        if (tcpEvent == null) {
            throw new IllegalArgumentException("The param event can not be null");
        }
        String ip = tcpEvent.getIp();
        TCPDeviceResp resp = tcpEvent.getResp();
        // getResp() is used without a null check, so the event must always carry a response.
        byte errorCode = resp.getErrorCode();
        // Shows a toast for error responses
        ErrorCodes.showErrorToast(getActivity(), errorCode);
        boolean isSuccess = errorCode == ErrorCodes.ERR_CODE_SUCCESS;
        if (!isSuccess) {
            return;
        }
        // Updates the channel states for the channel state response type.
        if (resp.getRespType() == Constants.CMD_CONTROL_CHANNEL_STATE) {
            int[] channelStates = resp.obtainChannelStates();
            deviceListAdapter.updateDevice(ip, channelStates);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneNetworkStateChanged(PhoneOnlineStateEvent event) {
        boolean isOnline = event.getOnlineState();
        // Going offline clears the list and releases both services; coming back online does
        // nothing here, and UDP is bound again only on the next onStart.
        if (!isOnline) {
            deviceListAdapter.clearAll();
            this.unbindUDPBroadcastService();
            this.unbindTCPConnectivityService();
            this.stopTCPConnectivityService();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDiscovered(UDPNewDeviceDiscoveredEvent receiveEvent) {
        synchronized (this) {
            // First device discovered
            if (deviceBroadcastReceiveStates.isEmpty()) {
                // Both times come from the clock, the first set 1 ms before the second.
                DeviceBroadcastReceiveState receiveState =
                        new DeviceBroadcastReceiveState(receiveEvent.getDevice().getIp(),
                                System.currentTimeMillis() - 1, System.currentTimeMillis());
                deviceBroadcastReceiveStates.add(receiveState);
                return;
            }
            String discoveredIp = receiveEvent.getDevice().getIp();
            boolean found = false;
            // A linear scan by IP; a known device only has its receive time refreshed, so each IP
            // gets at most one state here.
            for (DeviceBroadcastReceiveState state : deviceBroadcastReceiveStates) {
                if (state.getIp().equals(discoveredIp)) {
                    state.setReceiveTime(System.currentTimeMillis());
                    found = true;
                    break;
                }
            }
            if (!found) {
                DeviceBroadcastReceiveState receiveState =
                        new DeviceBroadcastReceiveState(discoveredIp,
                                System.currentTimeMillis() - 1, System.currentTimeMillis());
                deviceBroadcastReceiveStates.add(receiveState);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUDPBroadcastSent(UDPBroadcastSentEvent event) {
        if (deviceBroadcastReceiveStates.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (DeviceBroadcastReceiveState state : deviceBroadcastReceiveStates) {
                // Every tracked device gets the same broadcast time, taken from the event.
                state.setBroadcastTime(event.getBroadcastTime());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOffline(MainPanelOfflineEvent offline) {
        // Removed from the list by IP, followed by a toast naming that IP.
        deviceListAdapter.removeDevice(offline.getIp());
        Toast.makeText(this.getContext(), "面板" + offline.getIp() + "已下线！", Toast.LENGTH_LONG).show();
    }

    private void launchTCPConnectivityService(String ip) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Toast.makeText(this.getContext(), "用户界面已销毁", Toast.LENGTH_LONG).show();
            return;
        }
        Intent launch = new Intent(activity, TCPConnectivityService.class);
        // The device IP is passed as KEY_TCP_SERVER_IP; a service started this way keeps running
        // after unbinding until stopTCPConnectivityService.
        launch.putExtra(TCPConnectivityService.KEY_TCP_SERVER_IP, ip);
        activity.startService(launch);
    }

    private void stopTCPConnectivityService() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.stopService(new Intent(activity, TCPConnectivityService.class));
    }

    private void bindTCPConnectivityService() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Toast.makeText(this.getContext(), "用户界面已销毁", Toast.LENGTH_LONG).show();
            return;
        }
        Intent bindIntent = new Intent(activity, TCPConnectivityService.class);
        activity.bindService(bindIntent, scConnectivityService, Context.BIND_AUTO_CREATE);
        // Set when bindService is called, before the connection arrives.
        tcpServiceBound = true;
    }

    private void unbindTCPConnectivityService() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Toast.makeText(this.getContext(), "用户界面已销毁", Toast.LENGTH_LONG).show();
            return;
        }
        // Guards unbindService, which throws for a connection that is not bound.
        if (!tcpServiceBound) {
            return;
        }
        activity.unbindService(scConnectivityService);
        tcpServiceBound = false;
        // Cleared here because onServiceDisconnected is not delivered after an explicit unbind.
        tcpConnectivityService = null;
    }

    private void registerNetworkStateReceiver() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Toast.makeText(this.getContext(), "用户界面已销毁", Toast.LENGTH_LONG).show();
            return;
        }
        // Registered for the lifetime of the view and unregistered in onDestroyView.
        activity.registerReceiver(receiver, intentFilter);
    }

    private void unregisterNetworkStateReceiver() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Toast.makeText(this.getContext(), "用户界面已销毁", Toast.LENGTH_LONG).show();
            return;
        }
        activity.unregisterReceiver(receiver);
    }

    private void toConfigureWifi(int deviceType) {
        //Jump to configuration page
        Intent intent = new Intent(this.getContext(), WifiSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WifiSettingActivity.KEY_WIFI_CONFIGURE_FOR, deviceType);
        startActivity(intent);
    }

    private void showConfigureWifiDialog(Object object) {
        rlPopWifiConfigure.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) llPopWifiConfigure.getLayoutParams();
        // The params object stays with the view, so the cutout height is added on the first
        // opening only; for example, 80 px is added once and later openings add 0.
        params.topMargin += cutoutHeight;
        // The margin keeps the cutout height for the later openings of this view: add it once.
        cutoutHeight = 0;
        llPopWifiConfigure.setLayoutParams(params);
    }
}
