/*
 * Shows a form for sending a Wi-Fi name and password to a device, in one of two modes picked by an
 * intent extra: panel mode uses the EasyLink library and IR mode starts two worker threads.
 * onCreate reads the mode, registers with EventBus and wires throttled click handlers for the
 * password eye, the mode switch and the confirm button. Confirm checks Wi-Fi and the name, shows a
 * progress dialog and starts the chosen mode. Results come back only as EventBus events handled on
 * the main thread, which close the dialog and report. The bssid field is filled by Wi-Fi state
 * events and read by IR mode.
 */
package com.valravia.sku.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.sku.R;
import com.valravia.sku.device.events.CancelConfigureNetworkEvent;
import com.valravia.sku.dialog.DeviceSetWiFiDialog;
import com.valravia.sku.home.events.IrConfigureWifiEvent;
import com.valravia.sku.home.events.IrConfigureWifiTimeoutEvent;
import com.valravia.sku.home.events.NetworkConfigEvent;
import com.valravia.sku.home.threads.IrConfigureWifiThread;
import com.valravia.sku.home.threads.IrConfigureWifiTimeoutThread;
import com.valravia.sku.receivers.NetworkBroadcastReceiver;
import com.valravia.sku.wifi.events.WiFiStateChangedEvent;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.jakewharton.rxbinding3.view.RxView;

import io.fogcloud.sdk.easylink.api.EasylinkP2P;
import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSettingActivity extends BaseActivity {

    /**
     * Intent extra that picks the mode; onCreate falls back to panel mode when it is absent, and
     * every switch here matches only the two values below.
     */
    public static final String KEY_WIFI_CONFIGURE_FOR = "key_wifi_configure_for_what";
    public static final int WIFI_CONFIGURE_FOR_PANEL = 1;
    public static final int WIFI_CONFIGURE_FOR_IR = 2;

    private EditText etWiFiName;
    private EditText etWiFiPassword;
    private ImageView ivPasswordEye;
    private WifiManager wifiManager;
    private EasylinkP2P easyLink;
    private NetworkBroadcastReceiver receiver;
    /**
     * Whether the password is currently shown in clear text; each click on the eye flips it, and
     * false means masked.
     */
    private boolean visible = false;
    /**
     * Set only by onWiFiStateChanged from the current connection and read only by IR mode, so it
     * stays null until a Wi-Fi state event arrives.
     */
    private String bssid;
    private int wifiConfigureFor;

    /**
     * Created anew on each confirm and dismissed by the result handlers; it is null before the
     * first confirm, which is why every handler checks it first.
     */
    private DeviceSetWiFiDialog deviceSetWiFiDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode before the layout is built, because the switch label below depends on it.
        wifiConfigureFor = getIntent().getIntExtra(KEY_WIFI_CONFIGURE_FOR, WIFI_CONFIGURE_FOR_PANEL);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        easyLink = new EasylinkP2P(this);
        setContentView(R.layout.activity_wifi_setting);

        TextView tvConfigureSwitch = (TextView) findViewById(R.id.tv_wifi_configure_switch);
        switch (wifiConfigureFor){
            case WIFI_CONFIGURE_FOR_PANEL:
                tvConfigureSwitch.setText(R.string.wifi_configure_ir);
                break;
            case WIFI_CONFIGURE_FOR_IR:
                tvConfigureSwitch.setText(R.string.wifi_configure_panel);
                break;
        }

        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View passwordVisibilityToggle = findViewById(R.id.rl_wifi_password_visibility);
        ivPasswordEye = (ImageView) findViewById(R.id.iv_wifi_password_visibility);
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap toggles once.
        compositeDisposable.add(RxView.clicks(passwordVisibilityToggle).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> {
            visible = !visible;
            ivPasswordEye.setImageResource(visible ? R.drawable.visible : R.drawable.unvisible);
            // Runs only on a click after onCreate has returned, so etWiFiPassword is assigned by
            // then even though it is looked up further down.
            etWiFiPassword.setInputType(visible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }));
        etWiFiName = (EditText) findViewById(R.id.wifi_name);
        etWiFiPassword = (EditText) findViewById(R.id.wifi_pwd);
        onBack();
        onBackMain();
        setTitleText(R.string.wifi_setting_title);
        Button confirmBtn = (Button) findViewById(R.id.confirm_btn);
        View configureSwitchLayout = findViewById(R.id.ll_wifi_configure_switch);
        compositeDisposable.add(RxView.clicks(configureSwitchLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> {
            // Relaunches this activity with the opposite mode; CLEAR_TOP makes Android clear this
            // instance rather than push a second copy on top of it.
            Intent intent = new Intent(this, WifiSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            switch (wifiConfigureFor){
                case WIFI_CONFIGURE_FOR_PANEL:
                    intent.putExtra(KEY_WIFI_CONFIGURE_FOR, WIFI_CONFIGURE_FOR_IR);
                    break;
                case WIFI_CONFIGURE_FOR_IR:
                    intent.putExtra(KEY_WIFI_CONFIGURE_FOR, WIFI_CONFIGURE_FOR_PANEL);
                    break;
            }
            startActivity(intent);
        }));
        compositeDisposable.add(RxView.clicks(confirmBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> {
            // Checks only that the Wi-Fi radio is on, not that a network is connected.
            if (!wifiManager.isWifiEnabled()) {
                Toast.makeText(this, "请先连接WiFi!", Toast.LENGTH_LONG).show();
                return;
            }
            // Both values are trimmed, so a name of only spaces counts as empty and stops here.
            String ssid = etWiFiName.getText().toString().trim();
            String wifiPassword = etWiFiPassword.getText().toString().trim();
            if (TextUtils.isEmpty(ssid)) {
                Toast.makeText(this, "请先输入WiFi名称！", Toast.LENGTH_LONG).show();
                return;
            }
            // The dialog stays up until one of the result handlers dismisses it.
            deviceSetWiFiDialog = new DeviceSetWiFiDialog(this);
            deviceSetWiFiDialog.show();

            switch (wifiConfigureFor){
                case WIFI_CONFIGURE_FOR_PANEL:
                    configureWifiForPanel(ssid, wifiPassword);
                    break;
                case WIFI_CONFIGURE_FOR_IR:
                    configureWifiForIr(ssid, wifiPassword, bssid);
                    break;
            }
        }));
        // Registered here and unregistered in onDestroy; the two calls must stay paired or Android
        // reports a leaked receiver.
        receiver = new NetworkBroadcastReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * An empty password only raises a warning toast; configuration goes ahead anyway.
     */
    private void configureWifiForPanel(String ssid, String wifiPassword){
        if (TextUtils.isEmpty(wifiPassword)) {
            Toast.makeText(this, "您的WiFi没有设置密码，请注意网络安全!", Toast.LENGTH_LONG).show();
        }
        EasyLinkParams easyLinkParams = new EasyLinkParams();
        easyLinkParams.ssid = ssid;
        easyLinkParams.password = wifiPassword;
        easyLinkParams.sleeptime = 50;
        easyLinkParams.runSecond = 50;
        // Each callback posts a NetworkConfigEvent, and because onNetworkConfig runs on the main
        // thread, the UI is updated there whatever thread calls back.
        easyLink.startEasyLink(easyLinkParams, new EasyLinkCallBack() {

            @Override
            public void onSuccess(int code, String message) {
                EventBus.getDefault().post(new NetworkConfigEvent(true, code, message));
            }

            @Override
            public void onFailure(int code, String message) {
                EventBus.getDefault().post(new NetworkConfigEvent(false, code, message));
            }
        });
    }

    /**
     * Converts the name, password and BSSID to bytes and starts the configuring thread and a
     * separate timeout thread side by side.
     */
    private void configureWifiForIr(String ssid, String wifiPassword, String bssid){
        byte[] byteSSID = ByteUtil.getBytesByString(ssid);
        byte[] bytePassword = ByteUtil.getBytesByString(wifiPassword);
        byte[] byteBSSID = TouchNetUtil.parseBssid2bytes(bssid);
        byte[] byteDeviceCount = "3".getBytes();
        byte[] bytePacketType = new byte[] { 1 };
        IrConfigureWifiThread irConfigureWifiThread = new IrConfigureWifiThread(getApplicationContext(),
                byteSSID, byteBSSID, bytePassword, byteDeviceCount, bytePacketType);
        irConfigureWifiThread.start();
        // Its IrConfigureWifiTimeoutEvent reaches onIrNetworkConfigTimeout, which reports failure
        // only if the dialog is still showing.
        IrConfigureWifiTimeoutThread irConfigureWifiTimeoutThread = new IrConfigureWifiTimeoutThread();
        irConfigureWifiTimeoutThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the end of onCreate.
        unregisterReceiver(receiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiStateChanged(WiFiStateChangedEvent event) {
        // Also refreshes the BSSID that IR mode sends.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        bssid = wifiInfo.getBSSID();
        String ssid = event.getSsid();
        // Android reports this placeholder name when the app may not read the SSID; the field is
        // cleared and the user is told location permission is missing.
        if ("<unknown ssid>".equals(ssid)) {
            etWiFiName.setText(null);
            Toast.makeText(this, "您未授予应用位置权限！", Toast.LENGTH_LONG).show();
        } else {
            etWiFiName.setText(ssid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIrNetworkConfig(IrConfigureWifiEvent event) {
        // Success in IR mode always shows the done toast, whether or not the dialog was still
        // open.
        if (deviceSetWiFiDialog != null && deviceSetWiFiDialog.isShowing()) {
            deviceSetWiFiDialog.dismiss();
        }
        Toast.makeText(this, "配网已完成！建议重新启动应用。", Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIrNetworkConfigTimeout(IrConfigureWifiTimeoutEvent event) {
        // The failure toast sits inside the check, so a timeout that arrives after success has
        // closed the dialog stays silent.
        if (deviceSetWiFiDialog != null && deviceSetWiFiDialog.isShowing()) {
            deviceSetWiFiDialog.dismiss();
            Toast.makeText(this, "配网失败了！请检查输入数据是否正确。", Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConfig(NetworkConfigEvent event) {
        if (deviceSetWiFiDialog != null && deviceSetWiFiDialog.isShowing()) {
            deviceSetWiFiDialog.dismiss();
        }
        // On success EasyLink is stopped and the screen closes; both stop callbacks are left
        // empty.
        if (event.isSuccess()) {
            Toast.makeText(this, "配网成功！", Toast.LENGTH_LONG).show();
            easyLink.stopEasyLink(new EasyLinkCallBack() {
                @Override
                public void onSuccess(int code, String message) {

                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
            this.finish();
        } else {
            Toast.makeText(this, event.getCode() + ":配网失败，请重试", Toast.LENGTH_LONG).show();
            // Only this exact failure message opens the follow-up dialog; other failures show just
            // the coded toast.
            if ("easylink timeout".equals(event.getMsg())) {
                final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("配网提示")
                        .setMessage("如果面板已成功配网，您可以返回，如果面板配网失败，您可以重新配网。").create();
                // Taps outside cannot close it, so the user must pick return or retry.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "返回", (dialog1, which) -> {
                    dialog.dismiss();
                    this.finish();
                });
                // Retry only closes the dialog, leaving the form filled in for another confirm.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "重新配网", (dialogInterface, i) -> dialog.dismiss());
                dialog.show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigureNetworkCancelled(CancelConfigureNetworkEvent event) {
        // Only panel mode runs EasyLink, so IR mode has nothing to stop here.
        if(wifiConfigureFor == WIFI_CONFIGURE_FOR_PANEL){
            easyLink.stopEasyLink(new EasyLinkCallBack() {
                @Override
                public void onSuccess(int code, String message) {

                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        }
        Toast.makeText(this, "您取消了配网！", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
