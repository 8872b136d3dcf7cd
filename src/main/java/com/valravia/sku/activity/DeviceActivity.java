/*
 * Shows one panel device passed in the launching intent and lets the user switch its channels,
 * background lamp, voice switch and voice-response switch, and open, close or stop up to two
 * curtains. Clicks are posted as EventBus events that this same screen subscribes to; those
 * handlers check the offline prompt and the bound TCP service, then send a command addressed by
 * the device IP. TCP replies either commit the new state or roll the views back to the last
 * confirmed one, while UDP status packets from the main panel rebuild the switches, the channel
 * list and the curtain rows. Both services are bound in onStart and unbound in onStop, while
 * EventBus registration lasts from onCreate to onDestroy.
 */
package com.valravia.sku.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.sku.ConstantKt;
import com.valravia.sku.R;
import com.valravia.sku.adapter.DeviceChannelAdapter;
import com.valravia.sku.device.events.DeviceBackgroundLampStateChangedEvent;
import com.valravia.sku.device.events.DeviceCurtainCtrlEvent;
import com.valravia.sku.device.events.DeviceStateChangedEvent;
import com.valravia.sku.device.events.DeviceVoiceRespSwitchStateChangedEvent;
import com.valravia.sku.device.events.DeviceVoiceSwitchStateChangedEvent;
import com.valravia.sku.device.events.TCPExecutionEvent;
import com.valravia.sku.device.events.VoiceCommandEvent;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.events.PhoneOnlineStateEvent;
import com.valravia.sku.home.services.BindableUDPBroadcastService;
import com.valravia.sku.setting.event.KeyFunctionRespEvent;
import com.valravia.sku.utils.StringUtilKt;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.ErrorCodes;
import com.valravia.sku.wifi.beans.TCPDeviceResp;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import com.valravia.sku.wifi.udp.events.UDPSingleCastReceiveEvent;
import com.valravia.sku.wifi.util.ByteUtil;
import com.jakewharton.rxbinding3.view.RxView;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter's listener so that a row's channel toggle reaches onChannelSwitchClicked
 * with the row index and the requested state.
 */
public class DeviceActivity extends BaseActivity implements DeviceChannelAdapter.OnChannelSwitchClickedListener {

    public static final String TAG = "DeviceActivity";
    private EventBus eventBus;
    /**
     * The device being shown, read from the "info" extra. Its IP filters every incoming TCP, UDP,
     * voice and offline event, and its curtain count is refreshed from UDP packets.
     */
    Device device;
    DeviceChannelAdapter adapter;
    private ListView listView;
    /**
     * True only between the TCP service connecting and either its disconnect or onStop. Every
     * command handler checks it before touching tcpConnectivityService, which is null outside that
     * window.
     */
    private boolean isBoundService = false;
    private TCPConnectivityService tcpConnectivityService;
    private CheckBox cbDeviceBackgroundLampSwitch;
    private CheckBox cbDeviceVoiceSwitch;
    private CheckBox cbDeviceVoiceRespSwitch;
    /**
     * Last confirmed states of the three switches. They are seeded from the device, replaced by
     * successful TCP replies and UDP packets, and written back into the checkboxes when a command
     * fails.
     */
    private boolean backgroundLampState = false;
    private boolean voiceSwitchState = false;
    private boolean voiceRespSwitchState = false;
    private View viewCurtain;
    private View viewCurtain1;
    private TextView tvCurtainName1;
    private View viewCurtain2;
    private TextView tvCurtainName2;
    /**
     * Null until the UDP service connects and again after it disconnects, so onStop checks it
     * before stopping broadcast and receive.
     */
    private BindableUDPBroadcastService udpService;
    /**
     * Shown in onCreate; only the no-curtain case in displayBFCurtain hides it, together with the
     * curtain panel.
     */
    private View overCurtainDivider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Same key under which the device is handed on to DeviceSettingActivity when the title
        // button is clicked.
        device = intent.getParcelableExtra("info");

        // Returning before setContentView leaves every view field unset, so nothing below may run
        // without a device.
        if (device == null) {
            this.finish();
            return;
        }

        // Seeds the rollback values before the checkboxes are bound, so a failed first command
        // restores what the device reported.
        backgroundLampState = device.isBackgroundLampSwitchOn();
        voiceSwitchState = device.isVoiceSwitchOn();
        voiceRespSwitchState = device.isVoiceRespSwitch();

        eventBus = EventBus.getDefault();
        // EventBus throws when the same subscriber is registered twice, hence the check.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        this.setContentView(R.layout.activity_device);

        listView = (ListView) findViewById(R.id.list_view);
        cbDeviceBackgroundLampSwitch = (CheckBox) findViewById(R.id.device_bg_light_switch);
        cbDeviceBackgroundLampSwitch.setChecked(backgroundLampState);
        cbDeviceVoiceSwitch = (CheckBox) findViewById(R.id.device_voice_switch);
        cbDeviceVoiceSwitch.setChecked(voiceSwitchState);
        cbDeviceVoiceRespSwitch = (CheckBox) findViewById(R.id.device_voice_res_switch);
        cbDeviceVoiceRespSwitch.setChecked(voiceRespSwitchState);
        // The click event is posted only; the handler reads isChecked afterwards, and by then the
        // CheckBox has already toggled itself, so the command carries the new requested state. The
        // lamp switch gets the same wiring only once the TCP service connects.
        compositeDisposable.add(RxView.clicks(cbDeviceVoiceRespSwitch)
                .subscribe(unit -> EventBus.getDefault().post(new DeviceVoiceRespSwitchStateChangedEvent())));
        compositeDisposable.add(RxView.clicks(cbDeviceVoiceSwitch)
                .subscribe(unit -> EventBus.getDefault().post(new DeviceVoiceSwitchStateChangedEvent())));

        // 返回按钮
        onBack();
        // 返回主页按钮
        onBackMain();
        setTitleText("设备" + device.getType());
        showTitleRightDrawableButton(R.mipmap.common_title_setting_btn);
        TextView tvRightBtn = (TextView) findViewById(R.id.title_right_btn);
        // throttleFirst passes the first click and drops any further clicks for one second, so a
        // double tap opens the settings screen only once.
        compositeDisposable.add(RxView.clicks(tvRightBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    // When showDeviceOfflinePrompt returns true, the settings screen is not
                    // opened; the same guard protects every curtain button below.
                    if (showDeviceOfflinePrompt()) {
                        return;
                    }
                    Intent i = new Intent();
                    i.setClass(mContext, DeviceSettingActivity.class);
                    i.putExtra("info", device);
                    showActivity(i);
                }));

        // state and keyVoice are paired by index, so keyVoice needs at least as many entries as
        // state. The curtain names below also read keyVoice[3] and keyVoice[4], which needs at
        // least five entries.
        int[] state = device.getChannelState();
        int[] keyVoice = device.getKeyVoice();
        // Closing here happens after EventBus registration, which onDestroy undoes.
        if (state == null) {
            finish();
            return;
        }

        // Each row pairs a channel state with its voice entry; for example, state {1,0,1} with
        // keyVoice {7,8,9,…} gives the rows (1,7), (0,8), (1,9).
        List<Pair<Integer, Integer>> pairs = new ArrayList<>();
        for (int i = 0; i < state.length; i++) {
            pairs.add(Pair.create(state[i], keyVoice[i]));
        }

        adapter = new DeviceChannelAdapter(mContext, pairs, compositeDisposable);
        adapter.setOnChannelSwitchClickedListener(this);
        listView.setAdapter(adapter);

        overCurtainDivider = findViewById(R.id.bottom_line);
        overCurtainDivider.setVisibility(View.VISIBLE);
        // 窗帘编辑面板
        viewCurtain = findViewById(R.id.ll_device_curtain);
        // The curtain panel is made visible for every type, including types that match neither
        // branch below; only displayBFCurtain can hide it again.
        viewCurtain.setVisibility(View.VISIBLE);
        if (DeviceActivity.this.device.getType() != null) {
            // For this type, the curtain rows get names and buttons, but displayBFCurtain changes
            // nothing for it, so the controlled-curtain count never hides a row here.
            if (DeviceActivity.this.device.getType().equals("APanel-LN03-AF")) {
                viewCurtain.setVisibility(View.VISIBLE);
                viewCurtain1 = viewCurtain.findViewById(R.id.inc_curtain_1);
                viewCurtain2 = viewCurtain.findViewById(R.id.inc_curtain_2);
                tvCurtainName1 = viewCurtain1.findViewById(R.id.tv_device_item_curtain);
                tvCurtainName2 = viewCurtain2.findViewById(R.id.tv_device_item_curtain);

                tvCurtainName1.setText(Device.getCurtainNameByCommand((byte)keyVoice[3]));
                tvCurtainName2.setText(Device.getCurtainNameByCommand((byte)keyVoice[4]));

                View tvCurtain1CloseBtn = viewCurtain1.findViewById(R.id.tv_device_item_curtain_close);
                compositeDisposable.add(RxView.clicks(tvCurtain1CloseBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            // Events are built as (action, curtain index).
                            // onDeviceCurtainControlled maps action 1 to open, 2 to close and 3 to
                            // stop, and the index 1 or 2 selects the first or second curtain row.
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 2, (byte)1));
                        }));

                View tvCurtain2CloseBtn = viewCurtain2.findViewById(R.id.tv_device_item_curtain_close);
                compositeDisposable.add(RxView.clicks(tvCurtain2CloseBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 2, (byte)2));
                        }));

                View tvCurtain1StopBtn = viewCurtain1.findViewById(R.id.tv_device_item_curtain_stop);
                compositeDisposable.add(RxView.clicks(tvCurtain1StopBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 3, (byte)1));
                        }));

                View tvCurtain2StopBtn = viewCurtain2.findViewById(R.id.tv_device_item_curtain_stop);
                compositeDisposable.add(RxView.clicks(tvCurtain2StopBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 3, (byte)2));
                        }));

                View tvCurtain1OpenBtn = viewCurtain1.findViewById(R.id.tv_device_item_curtain_open);
                compositeDisposable.add(RxView.clicks(tvCurtain1OpenBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 1, (byte)1));
                        }));

                View tvCurtain2OpenBtn = viewCurtain2.findViewById(R.id.tv_device_item_curtain_open);
                compositeDisposable.add(RxView.clicks(tvCurtain2OpenBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 1, (byte)2));
                        }));

            } else if (DeviceActivity.this.device.getType().equals("APanel-LN03-BF") ||
                    DeviceActivity.this.device.getType().equals("APanel-LN03-C") ) {
                // Same wiring as the branch above, but the row visibility then depends on the
                // controlled-curtain count through displayBFCurtain.
                viewCurtain1 = viewCurtain.findViewById(R.id.inc_curtain_1);
                viewCurtain2 = viewCurtain.findViewById(R.id.inc_curtain_2);
                tvCurtainName1 = viewCurtain1.findViewById(R.id.tv_device_item_curtain);
                tvCurtainName2 = viewCurtain2.findViewById(R.id.tv_device_item_curtain);

                tvCurtainName1.setText(Device.getCurtainNameByCommand((byte)keyVoice[3]));
                tvCurtainName2.setText(Device.getCurtainNameByCommand((byte)keyVoice[4]));

                // 窗帘编辑-窗帘1
                View tvCurtain1CloseBtn = viewCurtain1.findViewById(R.id.tv_device_item_curtain_close);
                compositeDisposable.add(RxView.clicks(tvCurtain1CloseBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 2, (byte)1));
                        }));

                // 窗帘编辑-窗帘2
                View tvCurtain2CloseBtn = viewCurtain2.findViewById(R.id.tv_device_item_curtain_close);
                compositeDisposable.add(RxView.clicks(tvCurtain2CloseBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 2, (byte)2));
                        }));

                // 窗帘编辑-窗帘1
                View tvCurtain1StopBtn = viewCurtain1.findViewById(R.id.tv_device_item_curtain_stop);
                compositeDisposable.add(RxView.clicks(tvCurtain1StopBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 3, (byte)1));
                        }));
                // 窗帘编辑-窗帘2
                View tvCurtain2StopBtn = viewCurtain2.findViewById(R.id.tv_device_item_curtain_stop);
                compositeDisposable.add(RxView.clicks(tvCurtain2StopBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 3, (byte)2));
                        }));

                // 窗帘编辑-窗帘1
                View tvCurtain1OpenBtn = viewCurtain1.findViewById(R.id.tv_device_item_curtain_open);
                compositeDisposable.add(RxView.clicks(tvCurtain1OpenBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 1, (byte)1));
                        }));
                // 窗帘编辑-窗帘2
                View tvCurtain2OpenBtn = viewCurtain2.findViewById(R.id.tv_device_item_curtain_open);
                compositeDisposable.add(RxView.clicks(tvCurtain2OpenBtn)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(v -> {
                            if (showDeviceOfflinePrompt()) {
                                return;
                            }
                            EventBus.getDefault().post(new DeviceCurtainCtrlEvent((byte) 1, (byte)2));
                        }));

                // Must run after viewCurtain1 and viewCurtain2 are assigned above, since
                // displayBFCurtain changes their visibility without a null check.
                displayBFCurtain();
            }
        }
    }

    /**
     * Picks which curtain rows to show from the device's controlled-curtain count: 1 shows only
     * the first row, 2 only the second, 3 both, and any other value hides the whole panel and its
     * divider. It is also called for every valid UDP packet, whatever the device type.
     */
    private void displayBFCurtain() {
        viewCurtain.setVisibility(View.VISIBLE);
        // The type check repeats the onCreate branch because this method is also reached from
        // onUDPSingleCastReceived, where viewCurtain1 and viewCurtain2 are set only for these two
        // types.
        if ("APanel-LN03-BF".equals(DeviceActivity.this.device.getType()) ||
                "APanel-LN03-C".equals(DeviceActivity.this.device.getType())) {
            switch (device.getCurtainCountInControlling()) {
                case 1:
                    viewCurtain1.setVisibility(View.VISIBLE);
                    viewCurtain2.setVisibility(View.GONE);
                    break;

                case 2:
                    viewCurtain1.setVisibility(View.GONE);
                    viewCurtain2.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    viewCurtain1.setVisibility(View.VISIBLE);
                    viewCurtain2.setVisibility(View.VISIBLE);
                    break;

                default:
                    overCurtainDivider.setVisibility(View.GONE);
                    viewCurtain.setVisibility(View.GONE);
                    break;
            }

            // 版本号不大于10837时始终显示全部窗帘
            if (StringUtilKt.parseVersion(device.getSwver()) <= 10837) {
                viewCurtain.setVisibility(View.VISIBLE);
                viewCurtain1.setVisibility(View.VISIBLE);
                viewCurtain2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding completes asynchronously, so both service references stay null until their
        // onServiceConnected callbacks run.
        Intent intent = new Intent(this, TCPConnectivityService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        Intent udpServiceintent = new Intent(this, BindableUDPBroadcastService.class);
        bindService(udpServiceintent, udpServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcast and receive are stopped with the same tag and port they were started with,
        // before both services are unbound. The UDP service is null until it connects.
        if (udpService != null) {
            udpService.stopUDPBroadcast(ConstantKt.PANEL_TYPE_MAIN, "DeviceActivity");
            udpService.stopUDPReceive("DeviceActivity", ConstantKt.PANEL_TYPE_MAIN);
        }

        // Pairs with the two bindService calls in onStart, so each start and stop cycle binds and
        // unbinds exactly once per service.
        unbindService(udpServiceConnection);
        unbindService(serviceConnection);
        // Cleared here as well, because unbinding does not call onServiceDisconnected. Any command
        // event handled while stopped therefore shows the toast and closes the screen.
        isBoundService = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onStop keeps events arriving while the screen is
        // stopped but not yet destroyed. eventBus is null when onCreate closed the screen first.
        if (eventBus != null && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    private ServiceConnection udpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BindableUDPBroadcastService.BindableUDPBroadcastServiceBind binder =
                    (BindableUDPBroadcastService.BindableUDPBroadcastServiceBind) service;
            // The cast relies on the returned binder being the UDP service's own binder class.
            udpService = binder.getService();
            // The tag and panel type must match the stop calls in onStop. PANEL_TYPE_MAIN is also the
            // panel type accepted in onUDPSingleCastReceived.
            udpService.startUDPReceive("DeviceActivity", ConstantKt.PANEL_TYPE_MAIN);
            udpService.startUDPBroadcast(ConstantKt.PANEL_TYPE_MAIN, "DeviceActivity");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            udpService = null;
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBoundService = true;
            TCPConnectivityService.TCPConnectivityServiceBinder binder = (TCPConnectivityService.TCPConnectivityServiceBinder) service;
            tcpConnectivityService = binder.getService();

            // Lamp clicks post nothing until the TCP service has connected, because the
            // subscription is made only here.
            compositeDisposable.add(RxView.clicks(cbDeviceBackgroundLampSwitch)
                    .subscribe(unit -> EventBus.getDefault().post(new DeviceBackgroundLampStateChangedEvent())));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process is lost, not on unbindService; onStop clears the
            // flag itself.
            isBoundService = false;
            tcpConnectivityService = null;
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTCPExecuted(TCPExecutionEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("The param event can not be null");
        }

        if (!event.getIp().equals(device.getIp())) {
            return;
        }

        TCPDeviceResp resp = event.getResp();
        byte errorCode = resp.getErrorCode();
        // The error code is handed to showErrorToast before the reply type is checked, whatever
        // command the reply belongs to.
        ErrorCodes.showErrorToast(this, errorCode);
        boolean result = errorCode == ErrorCodes.ERR_CODE_SUCCESS;

        switch (resp.getRespType()) {
            case Constants.CMD_CONTROL_CHANNEL_STATE: {
                // 配置
                if (!result) {
                    // On failure the list is rebuilt from the device's stored arrays for
                    // getChannelAmount rows, which undoes the toggle the adapter already showed.
                    int[] state = device.getChannelState();
                    int[] keyVoice = device.getKeyVoice();
                    adapter.datas.clear();
                    for (int i = 0; i < device.getChannelAmount(); i++) {
                        adapter.datas.add(Pair.create(state[i], keyVoice[i]));
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }

                int[] keyVoice = device.getKeyVoice();
                byte[] datas = resp.getData();
                adapter.datas.clear();
                // The reply data holds two bytes per channel, with the state in the second byte.
                // For example, data {a,1,b,0,c,1} gives the states 1, 0 and 1 for rows 0 to 2,
                // paired with keyVoice[0..2]. The byte is sign-extended, so values above 127
                // become negative.
                for (int i = 0; i < datas.length; i += 2) {
                    int s = datas[i + 1];
                    adapter.datas.add(Pair.create(s, keyVoice[i / 2]));
                }
                adapter.notifyDataSetChanged();
            }
            break;

            case Constants.CMD_CONTROL_BACKGROUND_LIGHT_SWITCH: {
                if (!result) {
                    // Restores the checkbox that toggled itself on the click, because the device
                    // rejected the change.
                    cbDeviceBackgroundLampSwitch.setChecked(backgroundLampState);
                    return;
                }
                backgroundLampState = resp.obtainBackgroundLampSwitchState();
                cbDeviceBackgroundLampSwitch.setChecked(backgroundLampState);
            }
            break;

            case Constants.CMD_CONFIGURE_VOICE_SWITCH: {
                if (!result) {
                    cbDeviceVoiceSwitch.setChecked(voiceSwitchState);
                    return;
                }
                voiceSwitchState = resp.obtainVoiceSwitchState();
                cbDeviceVoiceSwitch.setChecked(voiceSwitchState);
            }
            break;

            case Constants.CMD_CONFIGURE_VOICE_ANSWER_SWITCH: {
                if (!result) {
                    cbDeviceVoiceRespSwitch.setChecked(voiceRespSwitchState);
                    return;
                }
                voiceRespSwitchState = resp.obtainVoiceAnswerSwitchState();
                cbDeviceVoiceRespSwitch.setChecked(voiceRespSwitchState);
            }
            break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUDPSingleCastReceived(UDPSingleCastReceiveEvent event) {
        if (event == null) {
            throw new NullPointerException("The event that UDP single cast received is null");
        }

        if (event.getPanelType() != ConstantKt.PANEL_TYPE_MAIN) {
            return;
        }

        DatagramPacket packet = event.getPacket();
        if (packet == null) {
            throw new NullPointerException("The package that UDP single cast received is null");
        }

        if (!device.getIp().equals(packet.getAddress().getHostAddress())) {
            return;
        }

        byte[] buffer = packet.getData();
        // getData returns the whole receive buffer, so the received length bounds every index
        // below.
        int packetLength = Math.min(packet.getLength(), buffer.length);
        if (packetLength < 2) {
            return;
        }
        // Masked to read the length byte as unsigned, 0 to 255.
        int len = 0xFF & buffer[1];

        if (len == 5) {
            return;
        }
        // The checksum sits at index 2+len and must lie inside the received bytes. For example,
        // len 20 needs at least 23 bytes, and the checksum at index 22 covers bytes 0 to 21.
        if (len < 5 || 2 + len >= packetLength) {
            return;
        }
        byte checkSum = buffer[2 + len];

        byte[] temp = Arrays.copyOfRange(buffer, 0, 2 + len);

        if (checkSum != ByteUtil.CRC(temp)) {
            Toast.makeText(this, "面板回复的数据不正确！", Toast.LENGTH_LONG).show();
            return;
        }

        // The payload starts at index 7 and ends before index len+2, which is len-5 bytes. With
        // len 20, that is bytes 7 to 21, fifteen bytes.
        byte[] bytes = Arrays.copyOfRange(buffer, 2 + 5, 2 + 5 + len - 4 - 1);
        Device newDevice = new Device(bytes);

        backgroundLampState = newDevice.isBackgroundLampSwitchOn();
        voiceSwitchState = newDevice.isVoiceSwitchOn();
        voiceRespSwitchState = newDevice.isVoiceRespSwitch();
        cbDeviceVoiceRespSwitch.setChecked(voiceRespSwitchState);
        cbDeviceVoiceSwitch.setChecked(voiceSwitchState);
        cbDeviceBackgroundLampSwitch.setChecked(backgroundLampState);
        int[] state = newDevice.getChannelState();
        int[] keyVoice = newDevice.getKeyVoice();
        // Exactly three rows are rebuilt, whatever the channel amount, so the parsed state and
        // keyVoice arrays need at least three entries.
        adapter.datas.clear();
        adapter.datas.add(Pair.create(state[0], keyVoice[0]));
        adapter.datas.add(Pair.create(state[1], keyVoice[1]));
        adapter.datas.add(Pair.create(state[2], keyVoice[2]));
        adapter.notifyDataSetChanged();

        // Only the curtain count is copied into the shown device; the switch states are kept in
        // this screen's fields alone.
        device.setCurtainCountInControlling(newDevice.getCurtainCountInControlling());
        displayBFCurtain();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceCommandConfigured(VoiceCommandEvent event) {
        String ip = event.getIp();
        byte[] cmd = event.getCommand();

        if (!ip.equals(device.getIp())) {
            return;
        }

        // Copies up to the shorter of the two lengths into the array returned by getKeyVoice.
        for (int i = 0; i < Math.min(cmd.length, device.getKeyVoice().length); i++) {
            device.getKeyVoice()[i] = cmd[i];
        }

        List<Pair<Integer, Integer>> datas = adapter.datas;
        // Each row keeps its channel state and takes the command byte at its index, so cmd needs
        // at least as many bytes as there are rows.
        for (int i = 0; i < datas.size(); i++) {
            datas.set(i, Pair.create(datas.get(i).first, (int) cmd[i]));
        }
        adapter.notifyDataSetChanged();

        // tvCurtainName1 and tvCurtainName2 are assigned in onCreate only for these three types,
        // which this guard mirrors.
        if ("APanel-LN03-AF".equals(DeviceActivity.this.device.getType()) ||
                "APanel-LN03-BF".equals(DeviceActivity.this.device.getType()) ||
                "APanel-LN03-C".equals(DeviceActivity.this.device.getType())) {
            tvCurtainName1.setText(Device.getCurtainNameByCommand(cmd[3]));
            tvCurtainName2.setText(Device.getCurtainNameByCommand(cmd[4]));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneOnlineStateChanged(PhoneOnlineStateEvent event) {
        // A lost phone network closes the screen, since no command could reach the panel.
        if (!event.getOnlineState()) {
            Toast.makeText(this, "手机网络不可用，请检查网络连接", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChanged(DeviceStateChangedEvent event) {
        device.changeStatesByDeviceStateChangedEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChanged(KeyFunctionRespEvent event) {
        if (device.getPanelKeyFunctions() == null ||
                (device.getPanelKeyFunctions().length != device.getKeyAmount())) {
            return;
        }
        device.getPanelKeyFunctions()[event.getPanelKeyIndex() - 1] = event.getFunction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBackgroundLampStateChanged(DeviceBackgroundLampStateChangedEvent event) {
        if (showDeviceOfflinePrompt()) {
            return;
        }

        if (!isBoundService) {
            Toast.makeText(this, "设备异常掉线，请重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Sends the checkbox's already toggled state. The reply in onTCPExecuted either confirms
        // it or restores backgroundLampState.
        tcpConnectivityService.switchBackgroundLamp(cbDeviceBackgroundLampSwitch.isChecked(), device.getIp());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceVoiceSwitchStateChanged(DeviceVoiceSwitchStateChangedEvent event) {
        if (showDeviceOfflinePrompt()) {
            return;
        }

        if (!isBoundService) {
            Toast.makeText(this, "设备异常掉线，请重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        tcpConnectivityService.configureVoiceSwitch(cbDeviceVoiceSwitch.isChecked(), device.getIp());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceVoiceRespSwitchStateChanged(DeviceVoiceRespSwitchStateChangedEvent event) {
        if (showDeviceOfflinePrompt()) {
            return;
        }

        if (!isBoundService) {
            Toast.makeText(this, "设备异常掉线，请重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        tcpConnectivityService.configureVoiceRespSwitch(cbDeviceVoiceRespSwitch.isChecked(), device.getIp());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceCurtainControlled(DeviceCurtainCtrlEvent event) {

        if (!isBoundService) {
            Toast.makeText(this, "设备异常掉线，请重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        switch (event.getAction()) {
            case 0x01: { // 打开
                tcpConnectivityService.openCurtain(device.getIp(), event.getIndex());
                break;
            }

            case 0x02: { // 关闭
                tcpConnectivityService.closeCurtain(device.getIp(), event.getIndex());
                break;
            }

            case 0x03: { // 停止
                tcpConnectivityService.stopCurtain(device.getIp(), event.getIndex());
                break;
            }

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOffline(MainPanelOfflineEvent event) {
        if (event.getIp().equals(device.getIp())) {
            // Sets the inherited mainPanelOnline flag to false for this device's IP; nothing in
            // this class sets it back to true.
            mainPanelOnline = false;
        }
    }

    @Override
    public void onChannelSwitchClicked(int index, boolean state) {
        if (showDeviceOfflinePrompt()) {
            return;
        }

        if (!isBoundService) {
            Toast.makeText(this, "设备异常掉线，请重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Adapter rows are 0-based while the service takes 1-based channels, so row 0 is sent as
        // channel 1.
        tcpConnectivityService.configureChannelState(index + 1, state, device.getIp());
    }
}
