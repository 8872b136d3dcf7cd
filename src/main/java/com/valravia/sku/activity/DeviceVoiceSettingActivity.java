/*
 * Lets the user view and change the voice command assigned to each channel of the device passed in
 * the "info" extra, and, for three APanel-LN03 types, to two curtain entries as well. The list
 * rows and the curtain rows open dialogs when tapped, and each dialog's result comes back as an
 * EventBus event. Handlers for those events send commands to the device through the bound
 * TCPConnectivityService. A VoiceCommandEvent from the same IP overwrites the list and the
 * device's key voice array. The service is bound in onStart and unbound in onStop, while the bus
 * stays registered from onCreate to onDestroy.
 */
package com.valravia.sku.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.sku.R;
import com.valravia.sku.adapter.DeviceVoiceChannelAdapter;
import com.valravia.sku.device.events.DeviceCurtainConfigEvent;
import com.valravia.sku.device.events.DialogConfigureLampEvent;
import com.valravia.sku.device.events.VoiceCommandEvent;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.dialog.APanelChangeCurtainConfigDialog;
import com.valravia.sku.dialog.APanelChangeLightListDialog;
import com.valravia.sku.dialog.APanelChangeSceneDialog;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.events.PhoneOnlineStateEvent;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxAdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceVoiceSettingActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so the subscribers below can run at
     * any time between those two calls.
     */
    private EventBus eventBus;

    private ListView listView;

    /**
     * Its datas list is read and changed in place by the event handlers and configure(). It is
     * only assigned in initData, so it must exist before those handlers run.
     */
    DeviceVoiceChannelAdapter adapter;

    Device device;

    APanelChangeLightListDialog changeLightDialog;
    APanelChangeSceneDialog changeSceneDialog;

    /**
     * Set when the bind started in onStart connects, and set to null when the system reports a
     * disconnect. configure and onDeviceCurtainVoiceConfiguring show a toast and send nothing
     * while it is null.
     */
    private TCPConnectivityService connectivityService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type, which matches a local bind to
            // TCPConnectivityService.
            TCPConnectivityService.TCPConnectivityServiceBinder tcpBinder = (TCPConnectivityService.TCPConnectivityServiceBinder) service;
            connectivityService = tcpBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connectivityService = null;
        }
    };

    /**
     * Assigned only for the three curtain-capable types, which is why every use sits inside the
     * same type check.
     */
    private TextView tvCurtainValue1, tvCurtainValue2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        setContentView(R.layout.activity_device_voice_setting);

        listView = findViewById(R.id.list_view);

        onBackMain();
        onBack();

        setTitleText(R.string.device_voice_setting);

        // throttleFirst drops further taps within one second, so one tap opens one dialog; the
        // tapped position goes to onItemClick.
        compositeDisposable.add(RxAdapterView.itemClicks(listView).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onItemClick));

        device = getIntent().getParcelableExtra("info");

        // Without a device in the extra, the activity finishes before any curtain view or adapter
        // is set up.
        if (device == null) {
            finish();
            return;
        }

        View viewCurtain = findViewById(R.id.ll_device_voice_setting_curtain);

        // Only these three types show the curtain block. The same three-way check is repeated in
        // initData and onVoiceCommandConfigured, so adding a type means changing all three.
        if ("APanel-LN03-AF".equals(device.getType())
                || "APanel-LN03-BF".equals(device.getType())
                || "APanel-LN03-C".equals(device.getType())) {
            viewCurtain.setVisibility(View.VISIBLE);
            View view1 = viewCurtain.findViewById(R.id.inc_voice_setting_curtain_1);
            View view2 = viewCurtain.findViewById(R.id.inc_voice_setting_curtain_2);
            TextView tvCurtainName1 = view1.findViewById(R.id.device_channel),
                    tvCurtainName2 = view2.findViewById(R.id.device_channel);
            tvCurtainValue1 = view1.findViewById(R.id.device_voice_setting_voice);
            tvCurtainValue2 = view2.findViewById(R.id.device_voice_setting_voice);
            tvCurtainName1.setText("窗帘1");
            tvCurtainName2.setText("窗帘2");
            // The two curtains use entries 3 and 4 of the key voice array. Their dialogs get 4 and
            // 5 as curtain numbers, the same 1-based numbering configure uses for channels.
            int[] voices = device.getKeyVoice();
            compositeDisposable.add(RxView.clicks(view1).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(unit -> {
                        // When showDeviceOfflinePrompt returns true, the tap opens no dialog.
                        if (showDeviceOfflinePrompt()) {
                            return;
                        }
                        // The current command is passed as the dialog's preset, and the chosen
                        // value returns as a DeviceCurtainConfigEvent.
                        new APanelChangeCurtainConfigDialog(mContext, (byte) 4, (byte) voices[3]).show();
                    }));
            compositeDisposable.add(RxView.clicks(view2).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(unit -> {
                        if (showDeviceOfflinePrompt()) {
                            return;
                        }
                        new APanelChangeCurtainConfigDialog(mContext, (byte) 5, (byte) voices[4]).show();
                    }));
        }

        // Called last so that the curtain TextViews are already assigned when initData writes to
        // them.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, TCPConnectivityService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Copies the first getChannelAmount entries of the key voice array into the adapter list, so
     * the array must hold at least that many values. For example, a channel amount of 3 with
     * voices {a,b,c,d,e} gives rows [a,b,c]. A null array finishes the activity.
     */
    private void initData() {
        int[] voices = device.getKeyVoice();
        if (voices == null) {
            finish();
            return;
        }

        List<Integer> datas = new ArrayList<>();
        for (int i = 0; i < device.getChannelAmount(); i++) {
            datas.add(voices[i]);
        }
        adapter = new DeviceVoiceChannelAdapter(mContext, datas);
        listView.setAdapter(adapter);

        if ("APanel-LN03-AF".equals(device.getType())
                || "APanel-LN03-BF".equals(device.getType())
                || "APanel-LN03-C".equals(device.getType())) {
            tvCurtainValue1.setText(Device.getCurtainNameByCommand((byte) voices[3]));
            tvCurtainValue2.setText(Device.getCurtainNameByCommand((byte) voices[4]));
        }
    }

    /**
     * This handler and onAllOffClick both reuse a single scene dialog, created on first use, and
     * hand it the device after showing it.
     */
    void onAllOnClick() {

        if (changeSceneDialog == null) {
            changeSceneDialog = new APanelChangeSceneDialog(mContext);
        }
        changeSceneDialog.show();
        changeSceneDialog.setInfo(device);
    }

    void onAllOffClick() {
        if (changeSceneDialog == null) {
            changeSceneDialog = new APanelChangeSceneDialog(mContext);
        }
        changeSceneDialog.show();
        changeSceneDialog.setInfo(device);
    }

    void onItemClick(int pos) {
        // Dialog channels are 1-based, so row 0 is channel 1. Each tap builds a new dialog.
        changeLightDialog = new APanelChangeLightListDialog(mContext, device, pos + 1);
        changeLightDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelVoiceConfigurationChanged(DialogConfigureLampEvent dialogConfigureLampEvent) {
        // The event's channel number is 1-based, so channel 2 updates list index 1. configure()
        // then sends the whole table, not just the changed channel.
        adapter.datas.set(dialogConfigureLampEvent.getChannelNum() - 1, (int) dialogConfigureLampEvent.getVoiceCMD());
        adapter.notifyDataSetChanged();

        configure();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceCommandConfigured(VoiceCommandEvent voiceCommandEvent) {
        // Events from other devices are ignored by comparing IP addresses.
        if (!voiceCommandEvent.getIp().equals(device.getIp())) {
            return;
        }
        byte[] cmds = voiceCommandEvent.getCommand();
        List<Integer> datas = adapter.datas;
        int[] keyVoices = device.getKeyVoice();
        // Writes one command byte per list row into both the list and the device's key voice
        // array, so the received command must have at least as many bytes as there are rows.
        for (int i = 0; i < datas.size(); i++) {
            byte cmd = cmds[i];
            datas.set(i, (int) cmd);
            keyVoices[i] = cmd;
        }
        adapter.notifyDataSetChanged();

        // The curtain values come from bytes 3 and 4, and setKeyVoice stores the updated array
        // back on the device only for these types.
        if ("APanel-LN03-AF".equals(device.getType())
                || "APanel-LN03-BF".equals(device.getType())
                || "APanel-LN03-C".equals(device.getType())) {
            tvCurtainValue1.setText(Device.getCurtainNameByCommand(cmds[3]));
            tvCurtainValue2.setText(Device.getCurtainNameByCommand(cmds[4]));
            keyVoices[3] = cmds[3];
            keyVoices[4] = cmds[4];
            device.setKeyVoice(keyVoices);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneOnlineStateChanged(PhoneOnlineStateEvent onlineStateEvent) {
        // When the phone goes offline, this shows a long toast and opens MainActivity; this
        // activity itself is not finished here.
        if (!onlineStateEvent.getOnlineState()) {
            Toast.makeText(this, "手机网络不可用，请检查网络连接", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Sends every row as a (channel number, command) pair, with channels counted from 1. For
     * example, rows [7, 9] become (1,7) and (2,9). Values are narrowed with byteValue.
     */
    private void configure() {
        if (connectivityService == null) {
            Toast.makeText(this, "连接异常中断，请重试", Toast.LENGTH_LONG).show();
            return;
        }
        List<Integer> datas = adapter.datas;
        List<Pair<Byte, Byte>> cmds = new ArrayList<>(device.getChannelAmount());
        for (int i = 0; i < datas.size(); i++) {
            cmds.add(Pair.create((byte) (i + 1), datas.get(i).byteValue()));
        }
        connectivityService.configureVoiceCommand(cmds, device.getIp());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceCurtainVoiceConfiguring(DeviceCurtainConfigEvent configEvent) {
        if (connectivityService == null) {
            Toast.makeText(this, "连接异常中断，请重试", Toast.LENGTH_LONG).show();
            return;
        }
        // Sends only the single curtain pair, using the curtain number (4 or 5) and the value
        // chosen in the dialog.
        List<Pair<Byte, Byte>> cmds = new ArrayList<>(1);
        cmds.add(Pair.create(configEvent.getCurtainNO(), configEvent.getCurtainType()));
        connectivityService.configureVoiceCommand(cmds, device.getIp());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOffline(MainPanelOfflineEvent mainPanelOfflineEvent) {
        // Clears the inherited mainPanelOnline flag only when the event's IP matches this device.
        if (mainPanelOfflineEvent.getIp().equals(device.getIp())
                && mainPanelOnline) {
            mainPanelOnline = false;
        }
    }

}
