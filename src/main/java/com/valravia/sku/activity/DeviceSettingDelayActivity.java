/*
 * Lets the user edit the per-channel open and close delays of a device and sends both sets to it
 * over TCP. onCreate copies the device's delays into two byte arrays sized by its channel count.
 * Dialogs opened from two rows edit those arrays in place through listeners, which also refresh
 * the total labels. The done button sends both arrays through the connectivity service bound
 * between onStart and onStop, and a matching DeviceStateChangedEvent for this device closes the
 * screen.
 */
package com.valravia.sku.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.sku.R;
import com.valravia.sku.adapter.DeviceVoiceChangeDelayAdapter;
import com.valravia.sku.device.events.DeviceStateChangedEvent;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.dialog.APanelChangeDelayDialog;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.events.PhoneOnlineStateEvent;
import com.valravia.sku.utils.NumericUtilKt;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DeviceSettingDelayActivity extends BaseActivity {

	public static final String KEY_DEVICE = "key_device";
	private EventBus eventBus;
	private Device device;

	private byte[] allOpenDelay;
	private byte[] allCloseDelay;
	
	private TextView tvAllOpenDelay;
	private TextView tvAllCloseDelay;
	
	private APanelChangeDelayDialog dialogAllOpenDelay;
	private APanelChangeDelayDialog dialogAllCloseDelay;
	
	/**
	 * Listener positions are 1-based, so position 1 writes allOpenDelay[0]; after each change the
	 * label shows NumericUtilKt.total of the array followed by "s".
	 */
	private DeviceVoiceChangeDelayAdapter.OnChannelDelayChangedListener allOpenListener = (position, delay) -> {
		allOpenDelay[position - 1] = delay;
		tvAllOpenDelay.setText(String.format(Locale.ENGLISH,"%ds", NumericUtilKt.total(allOpenDelay)));
	};

	private DeviceVoiceChangeDelayAdapter.OnChannelDelayChangedListener allCloseListener = (position, delay) -> {
		allCloseDelay[position - 1] = delay;
		tvAllCloseDelay.setText(String.format(Locale.ENGLISH,"%ds", NumericUtilKt.total(allCloseDelay)));
	};

	private TCPConnectivityService connectivityService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			final TCPConnectivityService.TCPConnectivityServiceBinder binder = (TCPConnectivityService.TCPConnectivityServiceBinder) service;
			connectivityService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			connectivityService = null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
		device = getIntent().getParcelableExtra(KEY_DEVICE);
		// One entry per channel; these same arrays are edited by the dialogs and sent on done.
		allOpenDelay = new byte[device.getChannelAmount()];
		allCloseDelay = new byte[device.getChannelAmount()];

		final int[] openD = device.getChannelOpenDelay();
		final int[] closeD = device.getChannelCloseDelay();

		// The byte cast keeps only the low 8 bits of each int, so 200 would be stored as -56.
		for (int i=0; i<device.getChannelAmount(); i++){
			allOpenDelay[i] = (byte) openD[i];
			allCloseDelay[i] = (byte) closeD[i];
		}

		setContentView(R.layout.activity_device_setting_delay_setting);
		tvAllOpenDelay = findViewById(R.id.tv_all_open_delay);
		tvAllCloseDelay = findViewById(R.id.tv_all_close_delay);
		// Initial labels come from the device's int arrays; later updates come from the byte
		// arrays through the listeners.
		tvAllOpenDelay.setText(String.format(Locale.ENGLISH, "%ds", NumericUtilKt.total(device.getChannelOpenDelay())));
		tvAllCloseDelay.setText(String.format(Locale.ENGLISH, "%ds", NumericUtilKt.total(device.getChannelCloseDelay())));

		setTitleText("延时设置");
		showTitleRightTextBtn(R.string.common_title_btn_done);
		onBack();
		onBackMain();
		final LinearLayout llAllOpenDelay = findViewById(R.id.ll_all_open_delay_setting);
		final LinearLayout llAllCloseDelay = findViewById(R.id.ll_all_close_delay_setting);
		final TextView tvTitleRightTextBtn = findViewById(R.id.title_right_text_btn);

		compositeDisposable.add(RxView.clicks(tvTitleRightTextBtn)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(unit -> onTitleRightBtnClick()));
		compositeDisposable.add(RxView.clicks(llAllOpenDelay)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(unit -> onLLOpenDelayClick()));
		compositeDisposable.add(RxView.clicks(llAllCloseDelay)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(unit -> onLLCloseDelayClick()));
	}

	@Override
	protected void onStart() {
		super.onStart();
		final Intent intent = new Intent(this, TCPConnectivityService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * The field is cleared here because unbinding does not call onServiceDisconnected; until the
	 * next bind the done button sends nothing.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(serviceConnection);
		connectivityService = null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceStateChanged(DeviceStateChangedEvent event) {
		// Either command for this device's ip counts as success and closes the screen.
		if (!event.getDevice().getIp().equals(device.getIp())) {
			return;
		}
		if (event.getCommand() == Constants.CMD_ALL_OPEN_DELAY_CONFIG
				|| event.getCommand() == Constants.CMD_ALL_CLOSE_DELAY_CONFIG) {
			Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
	}

	/**
	 * Sends open delays, then close delays, as two commands to the device ip; with no bound
	 * service the tap is ignored without a message.
	 */
	private void onTitleRightBtnClick(){
		if (showDeviceOfflinePrompt()) return;
		final TCPConnectivityService ts = connectivityService;
		if (ts == null) return;
		ts.configureDeviceOpenDelay(allOpenDelay, device.getIp());
		ts.configureDeviceCloseDelay(allCloseDelay, device.getIp());
	}

	/**
	 * Opens a dialog on the open-delay array with the open listener and true; the close row passes
	 * false and the close array. setInfo is called after show.
	 */
	private void onLLOpenDelayClick(){
		if (showDeviceOfflinePrompt()) return;
		dialogAllOpenDelay = new APanelChangeDelayDialog(this, allOpenListener,true,allOpenDelay);
		dialogAllOpenDelay.show();
		dialogAllOpenDelay.setInfo(device);
	}

	private void onLLCloseDelayClick(){
		if (showDeviceOfflinePrompt()) return;
		dialogAllCloseDelay = new APanelChangeDelayDialog(this, allCloseListener,false,allCloseDelay);
		dialogAllCloseDelay.show();
		dialogAllCloseDelay.setInfo(device);
	}

	/**
	 * Phone network loss shows a toast and opens MainActivity without finishing this screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPhoneOnlineStateChanged(PhoneOnlineStateEvent event) {
		final boolean phoneOnline = event.getOnlineState();
		if (!phoneOnline) {
			Toast.makeText(this, "手机网络不可用，请检查网络连接", Toast.LENGTH_LONG).show();
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Sets the inherited mainPanelOnline flag to false only when the report is for this device's
	 * ip.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceOffline(MainPanelOfflineEvent event) {
		final String ip = event.getIp();
		if (ip.equals(device.getIp())) {
			mainPanelOnline = false;
		}
	}
}
