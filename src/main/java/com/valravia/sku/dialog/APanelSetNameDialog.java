/*
 * Collects a new device name in a full-width borderless dialog and, on confirm, posts it on the
 * default EventBus as a DialogModifyDeviceNameEvent before closing. onCreate inflates the layout
 * and finds the name field that setName fills, so setName needs the dialog created first. Click
 * subscriptions for the confirm button and for rl_name_click_area are added when the window
 * attaches and cleared when it detaches.
 */
package com.valravia.sku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.device.events.DialogModifyDeviceNameEvent;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改设备名称的对话框
 */
public class APanelSetNameDialog extends Dialog {

    private EditText deviceName;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
            private Context mContext;

    public APanelSetNameDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = this.getWindow();
        setContentView(R.layout.dialog_apanel_set_name);

        deviceName = findViewById(R.id.device_name);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full screen width, centred, with a transparent background so only the layout draws the
        // dialog.
        lp.width = ScreenUtils.getScreenWidth();
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(0));
        initData();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Button confirmBtn = findViewById(R.id.confirm_btn);
        View rl_name_click_area = findViewById(R.id.rl_name_click_area);
        // A tap on rl_name_click_area closes the dialog without posting any event.
        compositeDisposable.add(RxView.clicks(rl_name_click_area).throttleFirst(1, TimeUnit.SECONDS).subscribe(it -> {
            dismiss();
        }));
        // deviceName is assigned in onCreate, which runs before the window attaches.
        compositeDisposable.add(RxView.clicks(confirmBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(it -> {
            String deviceNameStr = deviceName.getText().toString().trim();
            // An empty or all-space name leaves the dialog open and posts nothing, so the user can
            // keep typing.
            if (TextUtils.isEmpty(deviceNameStr)) {
                return;
            }
            //发送新设备名事件
            EventBus.getDefault().post(new DialogModifyDeviceNameEvent(deviceNameStr));
            dismiss();
        }));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear() keeps the container usable, so the next show subscribes again above.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    private void initData() {

    }

    /**
     * deviceName is null until onCreate has run, so this must be called after the dialog is
     * created.
     */
    public void setName(String name) {
        deviceName.setText(name);
    }
}
