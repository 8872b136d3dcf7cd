/*
 * Bottom-sheet dialog that lets the user pick which lamp type one voice channel controls, from a
 * default entry and seven lamp options. Clicks on each row's layout arrive through RxView with a
 * throttle. Every handler first clears all checkboxes through cleanLight and then checks its own,
 * so at most one option shows as selected. Each choice posts a DialogConfigureLampEvent on the
 * default EventBus carrying channelNum and a Device command constant; the dialog itself sends
 * nothing to the device. setChannelNum has to run before the dialog is first shown, because
 * onCreate writes channelNum into the default label and the handlers read it on each click.
 */
package com.valravia.sku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.device.events.DialogConfigureLampEvent;
import com.valravia.sku.entity.Device;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class APanelChangeLightDialog extends Dialog {
    /**
     * Checkboxes for the seven lamp rows; cleanLight resets them together with cbVoiceDefault, so
     * any option added here must also be cleared there to keep the selection single.
     */
    private CheckBox dengdai, diaodeng, tongdeng, zhudeng, bideng, yangtaideng, shedeng;
    private Context mContext;
    Device device;


    /**
     * The CompositeDisposable comes from the caller, which owns its lifetime; this dialog only
     * adds its click subscriptions to it, so the caller has to clear or dispose it to end them.
     */
    public APanelChangeLightDialog(Context context, CompositeDisposable compositeDisposable) {
        super(context, R.style.ConfirmDialog);
        mContext = context;
        this.compositeDisposable = compositeDisposable;
    }

    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        setContentView(R.layout.dialog_apanel_change_light);
        dengdai = (CheckBox) findViewById(R.id.device_voice_change_light_dengdai_cb);
        diaodeng = (CheckBox) findViewById(R.id.device_voice_change_light_diaodeng_cb);
        tongdeng = (CheckBox) findViewById(R.id.device_voice_change_light_tongdeng_cb);
        zhudeng = (CheckBox) findViewById(R.id.device_voice_change_light_zhudeng_cb);
        bideng = (CheckBox) findViewById(R.id.device_voice_change_light_bideng_cb);
        yangtaideng = (CheckBox) findViewById(R.id.device_voice_change_light_yangtaideng_cb);
        shedeng = (CheckBox) findViewById(R.id.device_voice_change_light_shedeng_cb);
        // Stretches the window to full screen width, pins it to the bottom with a slide animation,
        // dims what lies behind it and uses a transparent background (color 0) so only the
        // layout's own shape is drawn.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_bottom_enter_exit);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(0));
        tvVoiceDefault = findViewById(R.id.tv_device_voice_change_light_default);
        // channelNum is read here only once, so changing it after onCreate alters the events
        // posted but not this label; with channelNum 3 the text reads 默认(第3路).
        tvVoiceDefault.setText(String.format(Locale.CHINA, "默认(第%d路)", channelNum));
        llVoiceDefaultLayout = findViewById(R.id.device_voice_change_light_default_layout);
        cbVoiceDefault = findViewById(R.id.device_voice_change_light_default_cb);
        // throttleFirst lets only the first click in each one-second window through, so a quick
        // double tap posts one event instead of two.
        compositeDisposable.add(RxView.clicks(llVoiceDefaultLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    cleanLight();
                    cbVoiceDefault.setChecked(true);
                    // The default option is sent as CHANNEL_VOICE_CMD_N_ROAD for this channel,
                    // after every lamp checkbox has been cleared.
                    EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_N_ROAD));
                }));
        View tongdengLayout = findViewById(R.id.device_voice_change_light_tongdeng_layout);
        View dengdaiLayout = findViewById(R.id.device_voice_change_light_dengdai_layout);
        View diaodengLayout = findViewById(R.id.device_voice_change_light_diaodeng_layout);
        View zhudengLayout = findViewById(R.id.device_voice_change_light_zhudeng_layout);
        View bidengLayout = findViewById(R.id.device_voice_change_light_bideng_layout);
        View yangtaidengLayout = findViewById(R.id.device_voice_change_light_yangtaideng_layout);
        View shedengLayout = findViewById(R.id.device_voice_change_light_shedeng_layout);
        View close = findViewById(R.id.dialog_close_btn);
        compositeDisposable.add(RxView.clicks(close)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> dismiss()));
        compositeDisposable.add(RxView.clicks(shedengLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    onShedengClick();
                }));
        compositeDisposable.add(RxView.clicks(yangtaidengLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    onYangtaidengClick();
                }));
        compositeDisposable.add(RxView.clicks(bidengLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    onBidengClick();
                }));
        compositeDisposable.add(RxView.clicks(zhudengLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    onZhudengClick();
                }));
        compositeDisposable.add(RxView.clicks(diaodengLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    onDiaodengClick();
                }));
        compositeDisposable.add(RxView.clicks(dengdaiLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    onDengdaiClick();
                }));
        compositeDisposable.add(RxView.clicks(tongdengLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    onTongdengClick();
                }));
    }

    public void setInfo(Device device) {
        this.device = device;
    }

    private TextView tvVoiceDefault;
    private LinearLayout llVoiceDefaultLayout;
    private CheckBox cbVoiceDefault;

    /**
     * Unchecks the default option and all seven lamps; every option handler calls it first to keep
     * the checkboxes mutually exclusive.
     */
    private void cleanLight() {
        cbVoiceDefault.setChecked(false);
        tongdeng.setChecked(false);
        dengdai.setChecked(false);
        diaodeng.setChecked(false);
        zhudeng.setChecked(false);
        bideng.setChecked(false);
        yangtaideng.setChecked(false);
        shedeng.setChecked(false);
    }

    /**
     * Each on…Click handler below follows the same three steps (clear all, check its own box, post
     * its command for channelNum) and differs only in the checkbox and the Device command
     * constant.
     */
    private void onTongdengClick() {
        cleanLight();
        tongdeng.setChecked(true);
        EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_FLUSH_LAMP));

    }

    private void onDengdaiClick() {
        cleanLight();
        dengdai.setChecked(true);
        EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_LAMP_BAND));

    }

    private void onDiaodengClick() {
        cleanLight();
        diaodeng.setChecked(true);
        EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_DROP_LAMP));
    }

    private void onZhudengClick() {
        cleanLight();
        zhudeng.setChecked(true);
        EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_MAIN_LAMP));
    }


    private void onBidengClick() {
        cleanLight();
        bideng.setChecked(true);
        EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_WALL_LAMP));
    }

    private void onYangtaidengClick() {
        cleanLight();
        yangtaideng.setChecked(true);
        EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_BALCONY_LAMP));
    }


    private void onShedengClick() {
        cleanLight();
        shedeng.setChecked(true);
        EventBus.getDefault().post(new DialogConfigureLampEvent(channelNum, Device.CHANNEL_VOICE_CMD_SPOT_LAMP));
    }

    /**
     * Must be set before show(), because onCreate formats the default label with it; until it is
     * set, it keeps the int default of 0.
     */
    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    private int channelNum;
}
