/*
 * Lets the user edit a device's daily start and end times and the weekdays they repeat on, then
 * sends them to the device over TCP. onCreate reads the Device from the intent extra "info", fills
 * four scroll pickers and seven day checkboxes from it, and starts a heartbeat service for the
 * device ip. onStart and onStop bind and unbind the TCP connectivity service that the confirm
 * handler sends through. Picker changes arrive through onChange and update the hour and minute
 * strings and their labels, while checkbox taps update the week array and the repeat label.
 * Replies and state reports come back over the EventBus, filtered by the device ip, and a success
 * reply or the device going offline closes the screen.
 */
package com.valravia.sku.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.common.utils.StringUtil;
import com.valravia.sku.R;
import com.valravia.sku.device.events.TCPExecutionEvent;
import com.valravia.sku.device.services.HeartbeatService;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.events.DeviceOnlineStateEvent;
import com.valravia.sku.home.events.PhoneOnlineStateEvent;
import com.valravia.sku.util.AndroidUtil;
import com.valravia.sku.wifi.ErrorCodes;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import com.valravia.sku.wifi.util.ByteUtil;
import com.valravia.widget.view.AutoAdjustScrollView;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceClockingActivity extends BaseActivity implements AutoAdjustScrollView.OnScrollChangeListener {

	private EventBus eventBus;
	
	private AutoAdjustScrollView startTimeHour,startTimeMin,endTimeHour,endTimeMin;
	
	private TextView startTime,endTime,repeat;
	
	private View startTimeView,endTimeView;
	
	private CheckBox week_0,week_1,week_2,week_3,week_4,week_5,week_6;
	
	/**
	 * Heights of the collapsible picker panels, read from their layout params on the first toggle;
	 * 0 means not read yet.
	 */
	int startTimeViewHeight,endTimeViewHeight=0;
	
	List<String> hour = new ArrayList<>();
	List<String> min = new ArrayList<>();
	
	/**
	 * Zero-padded hour and minute strings shown in the labels and parsed on confirm; initData
	 * replaces these defaults with the device's stored times.
	 */
	private String startHour="08",startMin="00",endHour="22",endMin="00";
	
	/**
	 * One flag per day, 1 for selected, indexed like the week_0 to week_6 checkboxes; all days
	 * start selected until initData copies the device's values.
	 */
	int[] week = {1,1,1,1,1,1,1};
	
	Device device;

	/**
	 * Set when the bind made in onStart connects and cleared on disconnect, so it is null before
	 * that and the confirm handler checks for it.
	 */
	private TCPConnectivityService connectivityService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TCPConnectivityService.TCPConnectivityServiceBinder binder = (TCPConnectivityService.TCPConnectivityServiceBinder) service;
			connectivityService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			connectivityService = null;
		}
	};

	/**
	 * Starts the heartbeat service for the given device ip, passed under the extra key_ip;
	 * onDestroy stops it.
	 */
	private void launchTCPHeartbeat(String ip) {
		Intent intent = new Intent(this, HeartbeatService.class);
		intent.putExtra("key_ip", ip);
		startService(intent);
	}

	private void stopTCPHeartbeat() {
		Intent intent = new Intent(this, HeartbeatService.class);
		stopService(intent);
	}

	/**
	 * Binding here and unbinding in onStop keeps the connection only while the screen is visible;
	 * BIND_AUTO_CREATE creates the service if it is not already running.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, TCPConnectivityService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(serviceConnection);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard matters because EventBus throws when the same subscriber is registered twice;
        // onDestroy unregisters it.
        eventBus = EventBus.getDefault();
        if(!eventBus.isRegistered(this)) {
        	eventBus.register(this);
        }
        setContentView(R.layout.activity_device_clocking);
        View startTimeLayoutView = findViewById(R.id.clocking_setting_start_time_laoyout);
        View endTimeLayoutView = findViewById(R.id.clocking_setting_end_time_laoyout);
		TextView confirm = findViewById(R.id.title_right_text_btn);
		// throttleFirst drops repeat taps within one second. The click is posted on the bus and
		// handled on the main thread by onConfirmClicked of this screen alone.
		compositeDisposable.add(RxView.clicks(confirm)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(unit -> {
					if (showDeviceOfflinePrompt()) return;
					eventBus.post(new ConfirmClickEvent(this));
				}));
		compositeDisposable.add(RxView.clicks(endTimeLayoutView)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(unit -> onEndTimeLayoutClick()));
		compositeDisposable.add(RxView.clicks(startTimeLayoutView)
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(unit -> onStartTimeLayoutClick()));
        startTimeHour = (AutoAdjustScrollView)findViewById(R.id.clocking_start_time_hour);
        startTimeMin = (AutoAdjustScrollView)findViewById(R.id.clocking_start_time_min);
        endTimeHour = (AutoAdjustScrollView)findViewById(R.id.clocking_end_time_hour);
        endTimeMin = (AutoAdjustScrollView)findViewById(R.id.clocking_end_time_min);
        startTime = (TextView)findViewById(R.id.clocking_setting_voice_start_time);
        endTime = (TextView)findViewById(R.id.clocking_setting_voice_end_time);
        startTimeView = findViewById(R.id.clocking_setting_start_time_view);
        endTimeView = findViewById(R.id.clocking_setting_end_time_view);

		week_0 = (CheckBox)findViewById(R.id.week_0);
		week_1 = (CheckBox)findViewById(R.id.week_1);
		week_2 = (CheckBox)findViewById(R.id.week_2);
		week_3 = (CheckBox)findViewById(R.id.week_3);
		week_4 = (CheckBox)findViewById(R.id.week_4);
		week_5 = (CheckBox)findViewById(R.id.week_5);
		week_6 = (CheckBox)findViewById(R.id.week_6);
		repeat = (TextView)findViewById(R.id.clocking_setting_repeat);

		// The day checkboxes are not throttled, so every tap updates its day flag at once.
		compositeDisposable.add(RxView.clicks(week_0)
				.subscribe(unit -> onWeek0Click()));
		compositeDisposable.add(RxView.clicks(week_1)
				.subscribe(unit -> onWeek1Click()));
		compositeDisposable.add(RxView.clicks(week_2)
				.subscribe(unit -> onWeek2Click()));
		compositeDisposable.add(RxView.clicks(week_3)
				.subscribe(unit -> onWeek3Click()));
		compositeDisposable.add(RxView.clicks(week_4)
				.subscribe(unit -> onWeek4Click()));
		compositeDisposable.add(RxView.clicks(week_5)
				.subscribe(unit -> onWeek5Click()));
		compositeDisposable.add(RxView.clicks(week_6)
				.subscribe(unit -> onWeek6Click()));

		onBack();
		onBackMain();
        setTitleText(R.string.clocking_setting_title);
        showTitleRightTextBtn(R.string.common_btn_confirm);
        // Without a Device there is no ip or stored schedule to show, so the screen closes before
        // initData runs and before the heartbeat starts.
        device = getIntent().getParcelableExtra("info");
        if(device == null){
            finish();
            return;
        }
        initData();
		launchTCPHeartbeat(device.getIp());
    }
    
    /**
     * Fills the picker lists, makes this activity their change listener, then loads the device's
     * stored schedule into pickers, labels and checkboxes. Each entry is zero-padded to two
     * digits, so i = 7 gives "07" and a list position equals its numeric value.
     */
    private void initData(){
    	for(int i=0;i<24;i++) {
    		String s = ""+i;
    		if (s.length()<2) s="0"+s;
        	hour.add(s);
        }
    	startTimeHour.setData(hour);
    	endTimeHour.setData(hour);
    	for(int i=0;i<60;i++) {
    		String s = ""+i;
    		if (s.length()<2) s="0"+s;
        	min.add(s);
        }
    	startTimeMin.setData(min);
    	endTimeMin.setData(min);
        
    	startTimeHour.setOnDataChangeListener(this);
    	endTimeHour.setOnDataChangeListener(this);
    	startTimeMin.setOnDataChangeListener(this);
    	endTimeMin.setOnDataChangeListener(this);

    	int openTime = device.getVoiceOpenTime();
    	int closeTime = device.getVoiceCloseTime();

    	// Only bytes 0 and 1 of each converted time are used, as hour and minute respectively.
    	byte[] openTimeBytes = ByteUtil.int4Time2ByteArray(openTime);
    	byte[] closeTimeBytes = ByteUtil.int4Time2ByteArray(closeTime);

    	startTimeHour.setDefault(openTimeBytes[0]);
    	startTimeMin.setDefault(openTimeBytes[1]);
    	endTimeHour.setDefault(closeTimeBytes[0]);
    	endTimeMin.setDefault(closeTimeBytes[1]);

    	// prefixAdd0 gives the same two-digit form the picker lists use, so the labels match the
    	// pickers before any scroll.
    	startHour = StringUtil.prefixAdd0(openTimeBytes[0]);
    	startMin = StringUtil.prefixAdd0(openTimeBytes[1]);
    	endHour = StringUtil.prefixAdd0(closeTimeBytes[0]);
    	endMin = StringUtil.prefixAdd0(closeTimeBytes[1]);

    	// Copies the device's per-day flags into week; setWeek then checks each box whose flag is
    	// 1.
    	byte[] weeks = device.getVoiceFuncWeeks();
    	for (int i=0;i<weeks.length;i++){
    		week[i] = weeks[i];
		}

        // These run last, once every field holds the device values; showRepeat reads the
        // checkboxes, so it must come after setWeek.
        setStartTime();
        setEndTime();
        setWeek();
        showRepeat();
    }

    /**
     * Toggles the start picker panel with an animation. The height is cached on the first tap so
     * every later show and hide uses that same height.
     */
    private void onStartTimeLayoutClick(){
        if(startTimeViewHeight == 0)
            startTimeViewHeight = startTimeView.getLayoutParams().height;
        if(startTimeView.getVisibility() == View.GONE)
			AndroidUtil.showViewUseAnim(startTimeView, startTimeViewHeight);
        else
			AndroidUtil.hideViewUseAnim(startTimeView, startTimeViewHeight);
    }

	private void onEndTimeLayoutClick(){
		if(endTimeViewHeight == 0)
			endTimeViewHeight = endTimeView.getLayoutParams().height;
		if(endTimeView.getVisibility() == View.GONE)
			AndroidUtil.showViewUseAnim(endTimeView, endTimeViewHeight);
		else
			AndroidUtil.hideViewUseAnim(endTimeView, endTimeViewHeight);
	}

	/**
	 * Each day handler copies its checkbox state into week and rebuilds the repeat label;
	 * onWeek1Click to onWeek6Click do the same for their own index.
	 */
	private void onWeek0Click(){
		week[0] = week_0.isChecked() ? 1 : 0;
		showRepeat();
	}

	private void onWeek1Click(){
		week[1] = week_1.isChecked() ? 1 : 0;
		showRepeat();
	}

	private void onWeek2Click(){
		week[2] = week_2.isChecked() ? 1 : 0;
		showRepeat();
	}

	private void onWeek3Click(){
		week[3] = week_3.isChecked() ? 1 : 0;
		showRepeat();
	}

	private void onWeek4Click(){
		week[4] = week_4.isChecked() ? 1 : 0;
		showRepeat();
	}

	private void onWeek5Click(){
		week[5] = week_5.isChecked() ? 1 : 0;
		showRepeat();
	}

	private void onWeek6Click(){
		week[6] = week_6.isChecked() ? 1 : 0;
		showRepeat();
	}
	

	/**
	 * Called when a picker settles; value is a position in the hour or min list, so hour position
	 * 9 yields "09". Which picker fired decides which of the four fields and which label change.
	 */
	@Override
	public void onChange(AutoAdjustScrollView view, int value) {
		if(view == startTimeHour) {
			startHour = hour.get(value);
			setStartTime();
		}else if(view == startTimeMin) {
			startMin = min.get(value);
			setStartTime();
		}else if(view == endTimeHour) {
			endHour = hour.get(value);
			setEndTime();
		}else if(view == endTimeMin) {
			endMin = min.get(value);
			setEndTime();
		}
	}

	/**
	 * Handles a device reply on the main thread. Replies for other ips are ignored; the error code
	 * goes to showErrorToast in every case, and only the success code adds the second toast and
	 * closes the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTCPExecuted(TCPExecutionEvent event) {
		if (event == null) {
			throw new IllegalArgumentException("The param event can not be null");
		}
		final String ip = event.getIp();
		if (!ip.equals(device.getIp())) {
			return;
		}
		final byte code = event.getResp().getErrorCode();
		ErrorCodes.showErrorToast(this, code);
		if (code != ErrorCodes.ERR_CODE_SUCCESS) {
			return;
		}
		Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Closes the screen with a toast when this device is reported offline; online reports and
	 * reports for other ips are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceOnlineStateChanged(DeviceOnlineStateEvent event) {
		final String ip = event.getIp();
		final boolean onlineState = event.getOnlineState();
		if (ip.equals(device.getIp()) && !onlineState) {
			Toast.makeText(this, "设备已异常掉线，请重试", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Label is hour:minute from the stored strings, e.g. "08:00".
	 */
	private void setStartTime(){
		startTime.setText(""+startHour+":"+startMin);
	}
	
	private void setEndTime(){
		endTime.setText(""+endHour+":"+endMin);
	}
	
	private void setWeek(){
		week_0.setChecked(week[0] == 1);
		week_1.setChecked(week[1] == 1);
		week_2.setChecked(week[2] == 1);
		week_3.setChecked(week[3] == 1);
		week_4.setChecked(week[4] == 1);
		week_5.setChecked(week[5] == 1);
		week_6.setChecked(week[6] == 1);
	}
	
	/**
	 * Builds the repeat label from the checkboxes in index order, each entry three characters with
	 * its trailing separator. Six days give 18 characters and seven give 21, so the threshold of
	 * 20 catches only the full week; otherwise the final separator is cut off, or a placeholder is
	 * shown when none is checked.
	 */
	private void showRepeat(){
		String r = "";
		if (week_0.isChecked())
			r += "周日、";
		if (week_1.isChecked())
			r += "周一、";
		if (week_2.isChecked())
			r += "周二、";
		if (week_3.isChecked())
			r += "周三、";
		if (week_4.isChecked())
			r += "周四、";
		if (week_5.isChecked())
			r += "周五、";
		if (week_6.isChecked())
			r += "周六、";
		
		// longer than 20 chars means all seven days are selected
		if (r.length()>20){
			r = "每天";
		}else if (r.length()==0){
			r = "未选择";
		}else{
			r=r.substring(0, r.length()-1);
		}
		repeat.setText(r);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConfirmClicked(ConfirmClickEvent event) {
		// Every open schedule screen gets the event; only the one tapped sends.
		if (event.screen != this) {
			return;
		}
		// Null before the bind from onStart connects or after a disconnect; then a toast asks the
		// user to retry and nothing is sent.
		final TCPConnectivityService ts = connectivityService;
		if (ts == null) {
			Toast.makeText(this, "连接异常中断，请重试", Toast.LENGTH_LONG).show();
			return;
		}
		// Sends the seven checkbox states and the parsed times to this device's ip;
		// Integer.parseInt turns "08" into 8. The screen stays open until onTCPExecuted gets the
		// reply.
		ts.configureDeviceTime(
				week_0.isChecked(),
				week_1.isChecked(),
				week_2.isChecked(),
				week_3.isChecked(),
				week_4.isChecked(),
				week_5.isChecked(),
				week_6.isChecked(),
				Integer.parseInt(startHour),
				Integer.parseInt(startMin),
				Integer.parseInt(endHour),
				Integer.parseInt(endMin),
				device.getIp()
		);
	}

	/**
	 * When the phone loses network, shows a toast and opens MainActivity; this screen itself is
	 * not finished here.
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
	 * Sets the inherited mainPanelOnline flag to false when the offline report is for this
	 * device's ip.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceOffline(MainPanelOfflineEvent event) {
		final String ip = event.getIp();
		if (ip.equals(device.getIp())) {
			mainPanelOnline = false;
		}
	}

	/**
	 * Unregisters so no more bus events reach this destroyed screen, and stops the heartbeat
	 * started in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
		stopTCPHeartbeat();
	}

	/**
	 * Carries the confirm tap, and the screen it was made on, to onConfirmClicked.
	 */
	private static class ConfirmClickEvent {
		final DeviceClockingActivity screen;

		ConfirmClickEvent(DeviceClockingActivity screen) {
			this.screen = screen;
		}
	}

}
