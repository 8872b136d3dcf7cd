/*
 * Shows and edits the settings of one panel device, which arrives in the launching Intent under
 * "info", and checks whether that panel and its extending panels have firmware updates. onCreate
 * wires throttled click streams that either open a sub-screen carrying the device or send a
 * command through the bound TCP connectivity service. It also hides rows the panel type or
 * firmware cannot use and starts a firmware request whose result drives an update badge and the
 * upgrade screen. onStart and onStop bind and unbind the TCP service and a UDP broadcast service,
 * and the UDP service searches for main and extending panels while Wi-Fi is on. EventBus handlers
 * run on the main thread, drop events for other IPs, and then update views, the device object and
 * the panelInfos map that the upgrade click reads.
 */
package com.valravia.sku.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.sku.ConstantKt;
import com.valravia.sku.R;
import com.valravia.sku.bean.ExtendingPanel;
import com.valravia.sku.device.events.DeviceStateChangedEvent;
import com.valravia.sku.device.events.DialogModifyDeviceNameEvent;
import com.valravia.sku.device.events.TCPExecutionEvent;
import com.valravia.sku.device.events.VoiceCommandEvent;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.dialog.APanelColorChangeDialog;
import com.valravia.sku.dialog.APanelNetworkDialog;
import com.valravia.sku.dialog.APanelSetNameDialog;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.events.PhoneOnlineStateEvent;
import com.valravia.sku.home.services.BindableUDPBroadcastService;
import com.valravia.sku.network.FirmwareRetrofitProxy;
import com.valravia.sku.setting.CurtainConfigurationActivity;
import com.valravia.sku.setting.ExtendingPanelBindingSettingActivity;
import com.valravia.sku.setting.FirmwareUpgradeActivity;
import com.valravia.sku.setting.IrActivity;
import com.valravia.sku.setting.PanelKeyFunctionConfigurationActivity;
import com.valravia.sku.setting.apis.FirmwareService;
import com.valravia.sku.setting.bean.CheckUpgradeResult;
import com.valravia.sku.setting.bean.PanelInfo;
import com.valravia.sku.setting.event.KeyFunctionRespEvent;
import com.valravia.sku.utils.StringUtilKt;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.ErrorCodes;
import com.valravia.sku.wifi.beans.TCPDeviceResp;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import com.valravia.sku.wifi.udp.events.ExtendingPanelDiscoveredEvent;
import com.valravia.sku.wifi.udp.events.MainPanelDiscoveredEvent;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the color dialog's listener, so a color picked for a key arrives in onColorChanged,
 * which sends it to the panel and records it.
 */
public class DeviceSettingActivity extends BaseActivity implements APanelColorChangeDialog.OnPanelColorClickListener {

    public static final String TAG = "DeviceSettingActivity";
    /**
     * A new name dialog is built on each click, while the network and color dialogs below are
     * created on first use and then reused.
     */
    APanelSetNameDialog mSetNameDialog;
    APanelNetworkDialog mNetworkDialog;
    APanelColorChangeDialog mChangeColordialog;

    private TextView deviceType;
    private TextView deviceIp;
    private TextView deviceNetmask;
    private TextView deviceGateway;

    private CheckBox effectMarquee;//跑马灯
    private CheckBox effectColorMarquee;//彩虹跑马灯
    private CheckBox effectBreathingLight;//呼吸灯
    private CheckBox effectColorBreathingLight;//彩虹呼吸灯
    private CheckBox effectNoEffect;//无效果

    private ImageView mPanelKey1;
    private ImageView mPanelKey2;
    private ImageView mPanelKey3;
    private ImageView mPanelKey4;
    private ImageView mPanelKey5;
    private ImageView mPanelKey6;

    /**
     * View id of the key whose color dialog is open. onPanelKeyClickListener sets it and
     * onColorChanged reads it. Before the first key click it is 0, which matches no key case.
     */
    int mChangeColorKeyId = 0;
    /**
     * Last color picked for each key view id while this screen is open. Only onColorChanged fills
     * it, so until a color has been picked for a key the dialog preselects 0 for that key.
     */
    HashMap<Integer, Byte> mKeyColor = new HashMap<>();
    private TextView deviceName;
    private View viewLampBackground;
    private View viewLampBackgroundEffect;
    private View viewDivider1;
    private View viewDivider2;
    private EventBus eventBus;
    /**
     * Stores the TCP service once it is bound. connectivityService stays null until
     * onServiceConnected runs, and onSubmitDeviceName checks for that and closes the screen.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            TCPConnectivityService.TCPConnectivityServiceBinder binder = (TCPConnectivityService.TCPConnectivityServiceBinder) iBinder;
            connectivityService = binder.getService();
            isBoundService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            connectivityService = null;
            isBoundService = false;
        }
    };
    /**
     * The panel being edited, read from the Intent in onCreate. Event handlers change it in place
     * and it is passed on to each sub-screen.
     */
    Device device;
    private TCPConnectivityService connectivityService;
    private boolean isBoundService;
    private BindableUDPBroadcastService extendingPanelScanService;
    private WifiManager wifiManager;
    /**
     * When this service connects with Wi-Fi on, it starts receiving and then broadcasting for
     * extending and main panel types, tagged with this activity's name. onStop stops the same four
     * with the same tag. If Wi-Fi is off at connect time, nothing is started.
     */
    private ServiceConnection extendingPanelScanServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BindableUDPBroadcastService.BindableUDPBroadcastServiceBind bind = (BindableUDPBroadcastService.BindableUDPBroadcastServiceBind) service;
            DeviceSettingActivity.this.extendingPanelScanService = bind.getService();
            // wifiManager is assigned at the top of onCreate, and bindService is only called from
            // onStart, so it is set before this callback can run.
            if (wifiManager.isWifiEnabled()) {
                extendingPanelScanService.startUDPReceive("DeviceSettingActivity", ConstantKt.PANEL_TYPE_EXTEND);
                extendingPanelScanService.startUDPBroadcast(ConstantKt.PANEL_TYPE_EXTEND, "DeviceSettingActivity");
                extendingPanelScanService.startUDPReceive("DeviceSettingActivity", ConstantKt.PANEL_TYPE_MAIN);
                extendingPanelScanService.startUDPBroadcast(ConstantKt.PANEL_TYPE_MAIN, "DeviceSettingActivity");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            extendingPanelScanService = null;
        }
    };
    /**
     * PanelInfo per IP, kept in insertion order. onCreate puts the main panel in first and
     * onExtendingPanelDiscovered adds extending panels. The upgrade click skips the entry with the
     * main panel's IP. The 3 is only the initial capacity.
     */
    private LinkedHashMap<String, PanelInfo> panelInfos = new LinkedHashMap<>(3);
    /**
     * Update entries from the firmware server, filled once by the request in onCreate. While it is
     * empty, the upgrade click only shows a toast and discovered extending panels are ignored.
     */
    private ArrayList<CheckUpgradeResult> firmwareUpgradeInfoList = new ArrayList<>(2);
    private View viewCheckUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken from the application context rather than the activity, and before super.onCreate,
        // so the UDP connection callback can use it.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber registers twice, so registration is guarded and
        // undone in onDestroy.
        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        setContentView(R.layout.activity_device_setting);

        viewCheckUpgrade = findViewById(R.id.view_check_upgrade_point);

        View viewVoiceSetting = findViewById(R.id.device_setting_voice_setting_layout);
        // Every click stream below uses throttleFirst(1s): only the first click in each one-second
        // window passes, so a double tap opens one screen or sends one command.
        compositeDisposable.add(RxView.clicks(viewVoiceSetting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onVoiceSettingClickListener()));

        deviceType = (TextView) findViewById(R.id.device_setting_device_type);
        deviceIp = (TextView) findViewById(R.id.device_setting_device_ip);

        deviceNetmask = (TextView) findViewById(R.id.device_setting_device_netmask);
        deviceGateway = (TextView) findViewById(R.id.device_setting_device_gateway);

        /// <换效果的背景灯>
        effectMarquee = (CheckBox) findViewById(R.id.device_setting_marquee_cb);
        effectColorMarquee = (CheckBox) findViewById(R.id.device_setting_color_marquee_cb);

        effectBreathingLight = (CheckBox) findViewById(R.id.device_setting_breathing_light_cb);
        effectColorBreathingLight = (CheckBox) findViewById(R.id.device_setting_color_breathing_light_cb);

        effectNoEffect = (CheckBox) findViewById(R.id.device_setting_no_effect_cb);

        mPanelKey1 = (ImageView) findViewById(R.id.device_setting_panel_key1);
        mPanelKey2 = (ImageView) findViewById(R.id.device_setting_panel_key2);
        mPanelKey3 = (ImageView) findViewById(R.id.device_setting_panel_key3);
        mPanelKey4 = (ImageView) findViewById(R.id.device_setting_panel_key4);
        mPanelKey5 = (ImageView) findViewById(R.id.device_setting_panel_key5);
        mPanelKey6 = (ImageView) findViewById(R.id.device_setting_panel_key6);
        viewLampBackground = findViewById(R.id.device_setting_light_bg_layout);
        viewLampBackgroundEffect = findViewById(R.id.device_setting_bg_light_effect_layout);
        viewDivider1 = findViewById(R.id.divider_tail_1);
        viewDivider2 = findViewById(R.id.divider_tail_2);


        View rootViewDeviceSetName = findViewById(R.id.rl_device_name_click_area);
        deviceName = (TextView) findViewById(R.id.device_setting_device_name);
        compositeDisposable.add(RxView.clicks(rootViewDeviceSetName)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onSetNameClick()));

        LinearLayout marquee = (LinearLayout) findViewById(R.id.device_setting_marquee_layout);
        LinearLayout colorMarquee = (LinearLayout) findViewById(R.id.device_setting_color_marquee_layout);

        LinearLayout breathingLight = (LinearLayout) findViewById(R.id.device_setting_breathing_light_layout);
        LinearLayout colorBreathingLight = (LinearLayout) findViewById(R.id.device_setting_color_breathing_light_layout);

        LinearLayout noEffect = (LinearLayout) findViewById(R.id.device_setting_no_effect_layout);

        LinearLayout deviceSettingDelay = (LinearLayout) findViewById(R.id.device_setting_delay_layout);

        LinearLayout curtainSetting = (LinearLayout) findViewById(R.id.device_setting_curtain_setting_layout);

        LinearLayout extendingPanelSetting = (LinearLayout) findViewById(R.id.device_setting_extending_panel_layout);

        LinearLayout keyFunction = (LinearLayout) findViewById(R.id.device_setting_key_function_configuration_layout);

        LinearLayout checkUpgrade = (LinearLayout) findViewById(R.id.device_setting_check_upgrade_layout);
        LinearLayout ir = (LinearLayout) findViewById(R.id.device_setting_ir_layout);

        // Opens the IR screen with the device. The row is shown only for curtain-capable panels
        // whose software version meets the IR minimum.
        compositeDisposable.add(RxView.clicks(ir)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    Intent result = new Intent(this, IrActivity.class);
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.putExtra("info", device);
                    startActivity(result);
                }));

        // Opens the firmware upgrade screen with the update list, the main panel's data from
        // device, and up to two extending panels taken from panelInfos.
        compositeDisposable.add(RxView.clicks(checkUpgrade)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (firmwareUpgradeInfoList.isEmpty()) {
                        Toast.makeText(DeviceSettingActivity.this, "暂无可用更新!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // One slot per extending panel, at most two. Slots stay null when fewer panels
                    // are known.
                    String[] panelIps = new String[2];
                    String[] panelMcuVersions = new String[2];
                    String[] panelWifiVersions = new String[2];
                    String[] panelModels = new String[2];


                    // Walks panelInfos in insertion order, skips the main panel's IP and fills
                    // slot 0 and then slot 1. For example, with {main, A, B, C} the slots get A
                    // and B, and C is dropped.
                    for (String key : panelInfos.keySet()) {
                        PanelInfo panelInfo;
                        if ((panelInfo = panelInfos.get(key)) == null) {
                            continue;
                        }

                        String ip = panelInfo.getIp();
                        if (ip.equals(this.device.getIp())) {
                            continue;
                        }

                        if (panelIps[0] == null) {
                            panelIps[0] = ip;
                            panelMcuVersions[0] = panelInfo.getHardwareVersion();
                            panelWifiVersions[0] = panelInfo.getSoftwareVersion();
                            panelModels[0] = panelInfo.getModel();
                        } else if (panelIps[1] == null) {
                            panelIps[1] = ip;
                            panelMcuVersions[1] = panelInfo.getHardwareVersion();
                            panelWifiVersions[1] = panelInfo.getSoftwareVersion();
                            panelModels[1] = panelInfo.getModel();
                        }
                    }

                    // The four slot arrays are parallel: index i in each describes the same
                    // extending panel.
                    Intent intent = new Intent(DeviceSettingActivity.this, FirmwareUpgradeActivity.class);
                    intent.putExtra("key_latest_upgrade_info", firmwareUpgradeInfoList);
                    intent.putExtra("key_extending_panels_ips", panelIps);
                    intent.putExtra("key_extending_panels_mcu_versions", panelMcuVersions);
                    intent.putExtra("key_extending_panels_wifi_versions", panelWifiVersions);
                    intent.putExtra("key_extending_panels_models", panelModels);
                    intent.putExtra("key_main_panel_ip", device.getIp());
                    intent.putExtra("key_main_panel_hardware_version", device.getHwver());
                    intent.putExtra("key_main_panel_software_version", device.getSwver());
                    intent.putExtra("key_main_panel_type", device.getType());
                    startActivity(intent);
                }));
        // The key-function, extending-panel and curtain screens all refresh the device's curtain
        // count before it is sent with the Intent, so they receive a count that matches the
        // current key functions.
        compositeDisposable.add(RxView.clicks(keyFunction)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    device.updateCurtainCountInControlling();
                    Intent result = new Intent(this, PanelKeyFunctionConfigurationActivity.class);
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.putExtra("info", device);
                    startActivity(result);

                }));

        compositeDisposable.add(RxView.clicks(extendingPanelSetting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    device.updateCurtainCountInControlling();
                    Intent result = new Intent(this, ExtendingPanelBindingSettingActivity.class);
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.putExtra("info", device);
                    startActivity(result);
                }));


        compositeDisposable.add(RxView.clicks(curtainSetting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    device.updateCurtainCountInControlling();
                    Intent result = new Intent(this, CurtainConfigurationActivity.class);
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.putExtra("info", device);
                    startActivity(result);
                }));

        // The delay screen takes the device under DeviceSettingDelayActivity.KEY_DEVICE instead of
        // "info".
        compositeDisposable.add(RxView.clicks(deviceSettingDelay)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    Intent result = new Intent(this, DeviceSettingDelayActivity.class);
                    result.putExtra(DeviceSettingDelayActivity.KEY_DEVICE, device);
                    result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(result);
                }));

        // The five effect rows only send a command. Their checkboxes change only when the panel's
        // reply reaches onTCPExecuted.
        compositeDisposable.add(RxView.clicks(marquee)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    connectivityService.changeKeyBackgroundLampEffect(Device.KEY_BACKGROUND_LIGHT_EFFECT_SINGLE_COLOR_RACE_LAMP, device.getIp());
                }));

        compositeDisposable.add(RxView.clicks(colorMarquee)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    connectivityService.changeKeyBackgroundLampEffect(Device.KEY_BACKGROUND_LIGHT_EFFECT_MULTI_COLOR_RACE_LAMP, device.getIp());
                }));

        compositeDisposable.add(RxView.clicks(breathingLight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    connectivityService.changeKeyBackgroundLampEffect(Device.KEY_BACKGROUND_LIGHT_EFFECT_SINGLE_COLOR_BREATH_LAMP, device.getIp());
                }));

        compositeDisposable.add(RxView.clicks(colorBreathingLight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    connectivityService.changeKeyBackgroundLampEffect(Device.KEY_BACKGROUND_LIGHT_EFFECT_MULTI_COLOR_BREATH_LAMP, device.getIp());
                }));

        compositeDisposable.add(RxView.clicks(noEffect)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> {
                    if (showDeviceOfflinePrompt()) return;
                    connectivityService.changeKeyBackgroundLampEffect(Device.KEY_BACKGROUND_LIGHT_EFFECT_NO, device.getIp());
                }));

        onBackMain();
        onBack();

        setTitleText(R.string.device_setting);

        /* Device state */
        device = getIntent().getParcelableExtra("info");

        // Without a device nothing below can run, so the screen closes before the visibility setup
        // and the firmware request.
        if (device == null) {
            finish();
            return;
        }

        // Adds the main panel's own entry under its IP, so the upgrade click can recognise and
        // skip it.
        final PanelInfo panelInfo = new PanelInfo(device.getLocalMacAddress(), device.getIp(), device.getHwver(), device.getSwver(), this.device.getType());
        this.panelInfos.put(device.getIp(), panelInfo);

        // Only the two curtain-capable models, compared without regard to case, get the upgrade,
        // key-function and curtain rows, and they are required for the IR and extending-panel
        // rows.
        boolean isSupportControllingCurtain = "APanel-LN03-BF".equalsIgnoreCase(device.getType()) || "APanel-LN03-C".equalsIgnoreCase(device.getType());

        checkUpgrade.setVisibility(isSupportControllingCurtain ? View.VISIBLE : View.GONE);

        // The parsed software version is compared with a minimum, and the IR row needs this
        // together with curtain support.
        boolean isSupportIr = StringUtilKt.parseVersion(device.getSwver()) >= ConstantKt.MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_IR;

        ir.setVisibility(isSupportControllingCurtain && isSupportIr ? View.VISIBLE : View.GONE);

        // Both lamp background sections and their dividers are hidden for LN03-B and for the
        // curtain models, and stay visible for any other type.
        if ("APanel-LN03-B".equalsIgnoreCase(device.getType()) || isSupportControllingCurtain) {
            viewLampBackground.setVisibility(View.GONE);
            viewLampBackgroundEffect.setVisibility(View.GONE);
            viewDivider1.setVisibility(View.GONE);
            viewDivider2.setVisibility(View.GONE);
        }

        keyFunction.setVisibility(isSupportControllingCurtain ? View.VISIBLE : View.GONE);
        curtainSetting.setVisibility(isSupportControllingCurtain ? View.VISIBLE : View.GONE);


        boolean isSupportExtendingPanel = StringUtilKt.parseVersion(device.getSwver()) >= ConstantKt.MIN_WIFI_FIRMWARE_VERSION_SUPPORTS_DOUBLE_CTRL_PANEL;

        extendingPanelSetting.setVisibility(isSupportControllingCurtain && isSupportExtendingPanel ? View.VISIBLE : View.GONE);

        TextView deviceHardwareVersion = (TextView) findViewById(R.id.device_setting_device_hardware_version);
        TextView deviceSoftwareVersion = (TextView) findViewById(R.id.device_setting_device_software_version);
        deviceHardwareVersion.setText(device.getHwver());
        deviceSoftwareVersion.setText(device.getSwver());

        // When keyColor is not null, its first six entries are narrowed to bytes and set as the
        // six key icons, so the array must then hold at least six values.
        int[] keyColor = device.getKeyColor();
        if (keyColor != null) {
            mPanelKey1.setImageResource(obtainBackgroundLampResourceByColor((byte) keyColor[0]));
            mPanelKey2.setImageResource(obtainBackgroundLampResourceByColor((byte) keyColor[1]));
            mPanelKey3.setImageResource(obtainBackgroundLampResourceByColor((byte) keyColor[2]));
            mPanelKey4.setImageResource(obtainBackgroundLampResourceByColor((byte) keyColor[3]));
            mPanelKey5.setImageResource(obtainBackgroundLampResourceByColor((byte) keyColor[4]));
            mPanelKey6.setImageResource(obtainBackgroundLampResourceByColor((byte) keyColor[5]));
        }
        initData();

        compositeDisposable.add(RxView.clicks(mPanelKey1)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onPanelKeyClickListener(mPanelKey1)));
        compositeDisposable.add(RxView.clicks(mPanelKey2)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onPanelKeyClickListener(mPanelKey2)));
        compositeDisposable.add(RxView.clicks(mPanelKey3)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onPanelKeyClickListener(mPanelKey3)));
        compositeDisposable.add(RxView.clicks(mPanelKey4)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onPanelKeyClickListener(mPanelKey4)));
        compositeDisposable.add(RxView.clicks(mPanelKey5)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onPanelKeyClickListener(mPanelKey5)));
        compositeDisposable.add(RxView.clicks(mPanelKey6)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onPanelKeyClickListener(mPanelKey6)));


        // Fetches update entries on the io scheduler and handles them on the main thread. It
        // stores every entry and then decides whether the main panel needs the badge.
        compositeDisposable.add(FirmwareRetrofitProxy.getInstance()
                .createService(FirmwareService.class)
                .obtainFirmwareUpgradeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upgradeInfos -> {
                    firmwareUpgradeInfoList.addAll(upgradeInfos);

                    String hwver = this.device.getHwver();
                    String swver = this.device.getSwver();

                    int parsedHwver = StringUtilKt.parseVersion(hwver);
                    int parsedSwver = StringUtilKt.parseVersion(swver);

                    // Only the first entry whose supported panels contain this device type is
                    // checked, because the loop breaks after it whether or not the badge was
                    // shown.
                    for (CheckUpgradeResult availableUpgradeInfo : firmwareUpgradeInfoList) {
                        if (!availableUpgradeInfo.getPanelsSupported().contains(this.device.getType())) {
                            continue;
                        }

                        int wifiVersion = availableUpgradeInfo.getWifi().getVersion();
                        int mcuVersion = availableUpgradeInfo.getMcu().getVersion();

                        // Wi-Fi firmware is compared with the software version and MCU firmware
                        // with the hardware version. For example, a parsed software version of 5
                        // against an entry whose Wi-Fi version is 6 shows the badge.
                        if (wifiVersion > parsedSwver || mcuVersion > parsedHwver) {
                            viewCheckUpgrade.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                }, e -> Toast.makeText(DeviceSettingActivity.this, "检查面板更新失败，请检查网络设置！", Toast.LENGTH_SHORT).show()));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both services are bound with BIND_AUTO_CREATE on every start and unbound in onStop, so
        // each bind has a matching unbind.
        bindService(new Intent(this, TCPConnectivityService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, BindableUDPBroadcastService.class), extendingPanelScanServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding may not trigger onServiceDisconnected, so connectivityService can keep its old
        // reference after the screen stops.
        unbindService(serviceConnection);

        // The service may not be connected yet when the activity is stopped quickly
        if (extendingPanelScanService != null) {
            extendingPanelScanService.stopUDPBroadcast(ConstantKt.PANEL_TYPE_EXTEND, "DeviceSettingActivity");
            extendingPanelScanService.stopUDPReceive("DeviceSettingActivity", ConstantKt.PANEL_TYPE_EXTEND);

            extendingPanelScanService.stopUDPBroadcast(ConstantKt.PANEL_TYPE_MAIN, "DeviceSettingActivity");
            extendingPanelScanService.stopUDPReceive("DeviceSettingActivity", ConstantKt.PANEL_TYPE_MAIN);
        }

        // Unbound only after its broadcasts and receivers are stopped, because the stop calls need
        // the service reference.
        unbindService(extendingPanelScanServiceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the guarded registration in onCreate.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Fills the text fields from device and is called once, after device is known to be non-null.
     */
    private void initData() {
        deviceName.setText(device.getName());
        deviceType.setText(device.getType());
        deviceIp.setText(device.getIp());
        deviceNetmask.setText(device.getNetmask());
        deviceGateway.setText(device.getGateway());
    }

    /**
     * Unchecks all five effect boxes so that, after a reply, at most the reported effect is
     * checked.
     */
    private void cleanEffect() {
        effectMarquee.setChecked(false);
        effectColorMarquee.setChecked(false);
        effectBreathingLight.setChecked(false);
        effectColorBreathingLight.setChecked(false);
        effectNoEffect.setChecked(false);
    }

    /**
     * The dialog is shown before setName is called, so the current name is filled in after show. A
     * name submitted as DialogModifyDeviceNameEvent is sent by onSubmitDeviceName.
     */
    void onSetNameClick() {
        mSetNameDialog = new APanelSetNameDialog(mContext);
        mSetNameDialog.show();
        mSetNameDialog.setName(device.getName());
    }

    /**
     * Reuses one dialog and passes it device after showing it, so it always shows the current
     * device object.
     */
    void onSetNetworkClick(View view) {
        if (mNetworkDialog == null) {
            mNetworkDialog = new APanelNetworkDialog(mContext);
        }
        mNetworkDialog.show();
        mNetworkDialog.setInfo(device);
    }

    /**
     * Passes the device to the voice setting screen under "info", through the base class's
     * showActivity.
     */
    private void onVoiceSettingClickListener() {
        Intent intent = new Intent();
        intent.setClass(mContext, DeviceVoiceSettingActivity.class);
        intent.putExtra("info", device);
        showActivity(intent);
    }

    /**
     * Remembers which key was tapped and opens the color dialog with that key's last color from
     * mKeyColor, or 0 if none. For example, the first tap on key 3 preselects 0, and after red is
     * picked a later tap preselects red.
     */
    private void onPanelKeyClickListener(View view) {
        if (mChangeColordialog == null) {
            mChangeColordialog = new APanelColorChangeDialog(mContext);
            mChangeColordialog.setListener(this);
        }
        mChangeColorKeyId = view.getId();
        byte color = 0;
        if (mKeyColor.containsKey(view.getId())) {
            // Safe to unbox here: only non-null bytes from onColorChanged are ever stored.
            color = mKeyColor.get(view.getId());
        }
        mChangeColordialog.show();
        mChangeColordialog.chooseColor(color);
    }

    /**
     * Cancel sends and records nothing, so mChangeColorKeyId keeps the last tapped key until the
     * next tap replaces it.
     */
    @Override
    public void onCancelBtnClick(Dialog dialog) {
    }

    /**
     * Sends the picked color for the key last tapped. The key icon is not changed here; it is
     * redrawn when the panel's color reply reaches onTCPExecuted.
     */
    @Override
    public void onColorChanged(Dialog dialog, byte res) {
        // Maps the key's view id to panel key number 1..6. An unknown id sends nothing, yet the
        // color is still recorded below.
        switch (mChangeColorKeyId) {
            case R.id.device_setting_panel_key1:
                connectivityService.changeKeyBackgroundLampColor((byte) 1, res, device.getIp());
                break;
            case R.id.device_setting_panel_key2:
                connectivityService.changeKeyBackgroundLampColor((byte) 2, res, device.getIp());
                break;
            case R.id.device_setting_panel_key3:
                connectivityService.changeKeyBackgroundLampColor((byte) 3, res, device.getIp());
                break;
            case R.id.device_setting_panel_key4:
                connectivityService.changeKeyBackgroundLampColor((byte) 4, res, device.getIp());
                break;
            case R.id.device_setting_panel_key5:
                connectivityService.changeKeyBackgroundLampColor((byte) 5, res, device.getIp());
                break;
            case R.id.device_setting_panel_key6:
                connectivityService.changeKeyBackgroundLampColor((byte) 6, res, device.getIp());
                break;
            default:
                break;
        }
        // The color is stored for the next dialog even if the send fails, because no reply is
        // awaited.
        mKeyColor.put(mChangeColorKeyId, res);
    }

    /**
     * Handles command replies: ignores other panels, shows a toast for the error code, and updates
     * views only on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTCPExecuted(TCPExecutionEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("The param event can not be null");
        }
        if (!event.getIp().equals(this.device.getIp())) {
            return;
        }
        TCPDeviceResp resp = event.getResp();
        byte errorCode = resp.getErrorCode();
        ErrorCodes.showErrorToast(this, errorCode);
        boolean  isSuccess = (errorCode == ErrorCodes.ERR_CODE_SUCCESS);
        if (!isSuccess) {
            return;
        }

        byte respType = resp.getRespType();
        switch (respType) {
            // The name shown comes from the reply, not from the value typed, so the view shows
            // what the panel reports.
            case Constants.CMD_MODIFY_THING_NAME:
                deviceName.setText(resp.obtainDeviceName());
                Toast.makeText(DeviceSettingActivity.this, "设备名称修改成功", Toast.LENGTH_LONG).show();
                break;
            case Constants.CMD_CONFIGURE_KEY_BACKGROUND_COLOR:
                // The reply holds byte pairs with each key's color at the odd index, so key n
                // reads lampData[2n-1]: key 1 reads index 1 and key 6 reads index 11. The data
                // must hold at least 12 bytes.
                byte[] lampData = resp.getData();
                mPanelKey1.setImageResource(obtainBackgroundLampResourceByColor(lampData[1]));
                mPanelKey2.setImageResource(obtainBackgroundLampResourceByColor(lampData[3]));
                mPanelKey3.setImageResource(obtainBackgroundLampResourceByColor(lampData[5]));
                mPanelKey4.setImageResource(obtainBackgroundLampResourceByColor(lampData[7]));
                mPanelKey5.setImageResource(obtainBackgroundLampResourceByColor(lampData[9]));
                mPanelKey6.setImageResource(obtainBackgroundLampResourceByColor(lampData[11]));

                break;
            case Constants.CMD_CONFIGURE_KEY_BACKGROUND_EFFECT:
                // The first data byte is the active effect. After cleanEffect, an unknown value
                // leaves every box unchecked.
                byte effectType = resp.getData()[0];
                cleanEffect();
                switch (effectType) {
                    case Device.KEY_BACKGROUND_LIGHT_EFFECT_SINGLE_COLOR_RACE_LAMP:
                        effectMarquee.setChecked(true);
                        break;
                    case Device.KEY_BACKGROUND_LIGHT_EFFECT_MULTI_COLOR_RACE_LAMP:
                        effectColorMarquee.setChecked(true);
                        break;
                    case Device.KEY_BACKGROUND_LIGHT_EFFECT_SINGLE_COLOR_BREATH_LAMP:
                        effectBreathingLight.setChecked(true);
                        break;
                    case Device.KEY_BACKGROUND_LIGHT_EFFECT_MULTI_COLOR_BREATH_LAMP:
                        effectColorBreathingLight.setChecked(true);
                        break;
                    case Device.KEY_BACKGROUND_LIGHT_EFFECT_NO:
                        effectNoEffect.setChecked(true);
                        break;
                }

                break;

            default:
                break;
        }
    }

    /**
     * Without a bound service the name cannot be sent, so the user is told and the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubmitDeviceName(DialogModifyDeviceNameEvent event) {
        if (connectivityService == null) {
            Toast.makeText(DeviceSettingActivity.this, "连接异常中断，请重试", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        connectivityService.modifyDeviceName(event.getName(), device.getIp());
    }

    /**
     * When the phone goes offline this opens MainActivity, but it does not finish this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneOnlineStateChanged(PhoneOnlineStateEvent event) {
        if (!event.getOnlineState()) {
            Toast.makeText(this, "手机网络不可用，请检查网络连接", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Applies a reported state change to the shared device object, which later sub-screens
     * receive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChanged(DeviceStateChangedEvent event) {
        this.device.changeStatesByDeviceStateChangedEvent(event);
    }

    /**
     * EventBus dispatches by parameter type, so these overloads of onDeviceStateChanged each get
     * their own event. The panel key index starts at 1, so key 1 writes slot 0. The update is
     * skipped when the function array is missing or its length differs from the key count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChanged(KeyFunctionRespEvent event) {
        if (device.getPanelKeyFunctions() == null || device.getPanelKeyFunctions().length != device.getKeyAmount()) {
            return;
        }

        device.getPanelKeyFunctions()[event.getPanelKeyIndex() - 1] = event.getFunction();
        device.updateCurtainCountInControlling();
    }

    /**
     * Copies the curtain count from a newly discovered record of this same panel. It only does so
     * when both bound extending-panel MAC slots are filled and that record's count matches its key
     * functions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChanged(MainPanelDiscoveredEvent event) {
        final Device device = event.getDevice();

        if (!device.getIp().equals(this.device.getIp())) {
            return;
        }

        final String[] mainPanelBoundExtendPanelMacs = device.getBoundExtendPanelMacs();

        if (mainPanelBoundExtendPanelMacs[0] == null || mainPanelBoundExtendPanelMacs[1] == null) {
            return;
        }

        if (!device.isCurtainCountMatchPanelKeyFunctions()) {
            return;
        }

        this.device.setCurtainCountInControlling(device.getCurtainCountInControlling());
    }

    /**
     * Copies the configured voice bytes into the device's keyVoice, widening each byte to int with
     * sign extension. Only the shorter length is copied: for example, 8 command bytes with 6 slots
     * copy 6.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceCommandConfigured(VoiceCommandEvent event) {
        String ip = event.getIp();
        byte[] command = event.getCommand();
        if (!ip.equals(this.device.getIp())) {
            return;
        }
        int[] keyVoice = device.getKeyVoice();
        for (int i = 0, len = Math.min(command.length, keyVoice.length); i < len; i++) {
            keyVoice[i] = command[i];
        }
    }

    /**
     * Marks the main panel offline when its IP is reported. This class only ever sets the flag to
     * false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOffline(MainPanelOfflineEvent event) {
        if (event.getIp().equals(this.device.getIp())) {
            mainPanelOnline = false;
        }
    }

    /**
     * Records a discovered extending panel bound to this main panel and shows the badge if an
     * update entry for its model is newer. It is ignored until the firmware list has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExtendingPanelDiscovered(ExtendingPanelDiscoveredEvent event) {
        final ExtendingPanel extendingPanel = event.getExtendingPanel();
        if (this.firmwareUpgradeInfoList.isEmpty()) {
            return;
        }

        final String[] macs = this.device.getBoundExtendPanelMacs();
        // Both slots null means no extending panel is bound.
        if (macs[0] == null && macs[1] == null) {
            return;
        }

        String mac = extendingPanel.getLocalMacAddress();
        String ip = extendingPanel.getIp();
        // A panel whose MAC matches neither bound slot belongs elsewhere and is ignored.
        if (!mac.equals(macs[0]) && !mac.equals(macs[1])) {
            return;
        }

        String model = extendingPanel.getModel();

        String hardwareVersion = extendingPanel.getHardwareVersion();
        String softwareVersion = extendingPanel.getSoftwareVersion();

        int currentHardware = StringUtilKt.parseVersion(hardwareVersion);
        int currentSoftware = StringUtilKt.parseVersion(softwareVersion);

        final PanelInfo panelInfo = new PanelInfo(mac, ip, hardwareVersion, softwareVersion, model);

        // A panel reaches panelInfos only if some entry supports its model, so a panel with no
        // matching entry is never passed to the upgrade screen.
        for (CheckUpgradeResult availableUpgradeInfo : firmwareUpgradeInfoList) {
            if (!availableUpgradeInfo.getPanelsSupported().contains(model)) {
                continue;
            }

            final int mcuVersion = availableUpgradeInfo.getMcu().getVersion();
            final int wifiVersion = availableUpgradeInfo.getWifi().getVersion();

            // Both branches store the new info, so each IP ends up holding the latest reported
            // PanelInfo.
            if (!panelInfos.containsKey(ip)) {
                panelInfos.put(ip, panelInfo);
            } else if (!panelInfo.equals(panelInfos.get(ip))) {
                panelInfos.put(ip, panelInfo);
            }

            // Shows the badge when either firmware part is newer. It never hides the badge, so one
            // panel that needs an update keeps it shown.
            if ((mcuVersion > currentHardware || wifiVersion > currentSoftware)
                    && viewCheckUpgrade.getVisibility() != View.VISIBLE) {
                viewCheckUpgrade.setVisibility(View.VISIBLE);
            }

            // As in onCreate, only the first entry that supports the model is checked.
            break;
        }
    }

    /**
     * These two helpers log a PanelInfo at debug level with a "Before:" or "After:" prefix and its
     * key.
     */
    private static void logPanelInfoBefore(String key, PanelInfo panelInfo) {
        Log.d(TAG, "Before: " + key + " -> " + panelInfo.toString());
    }

    private static void logPanelInfoAfter(String key, PanelInfo panelInfo) {
        Log.d(TAG, "After: " + key + " -> " + panelInfo.toString());
    }

    /**
     * Maps a key color byte to its icon. Any value outside the seven known colors falls back to
     * the white icon.
     */
    private int obtainBackgroundLampResourceByColor(byte color) {
        switch (color) {
            case Device.KEY_BACKGROUND_LIGHT_COLOR_WHITE:
                return R.mipmap.apanel_light_color_white;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_RED:
                return R.mipmap.apanel_light_color_red;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_GREEN:
                return R.mipmap.apanel_light_color_green;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_BLUE:
                return R.mipmap.apanel_light_color_blue;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_YELLOW:
                return R.mipmap.apanel_light_color_yellow;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_CYAN:
                return R.mipmap.apanel_light_color_cyan;
            case Device.KEY_BACKGROUND_LIGHT_COLOR_FUCHSIN:
                return R.mipmap.apanel_light_color_fuchsine;
        }

        return R.mipmap.apanel_light_color_white;
    }
}
