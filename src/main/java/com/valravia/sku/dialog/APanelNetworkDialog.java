/*
 * Shows a device's IP address, netmask and gateway in three editable fields inside a borderless
 * dialog as wide as the screen. onCreate inflates the layout and looks up the fields, so setInfo
 * with a non-null device must come after the dialog has been created, or the field references are
 * still null. The close button's click subscription is added when the window attaches and cleared
 * when it detaches, so each showing has its own subscription. checkInput tests all three fields
 * against the same IP-address pattern and passes only if every one matches.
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
import android.widget.EditText;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.entity.Device;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * 显示设备IP, 子网掩码, 网关地址的对话框
 */
public class APanelNetworkDialog extends Dialog {

    private Context mContext;
    private EditText deviceIp;
    private EditText deviceNetmask;
    private EditText deviceGateway;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Last value given to setInfo, kept even when it is null.
     */
    Device device;

    public APanelNetworkDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        mContext = context;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear() ends the click subscription but keeps the container usable, so the next show
        // subscribes again in onAttachedToWindow.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = this.getWindow();
        setContentView(R.layout.dialog_apanel_set_network);
        deviceIp = findViewById(R.id.device_ip);
        deviceNetmask = findViewById(R.id.device_netmask);
        deviceGateway = findViewById(R.id.device_gateway);

        // The window is stretched to the full screen width and centred, and the fully transparent
        // ColorDrawable(0) leaves only the layout itself visible.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View dialogCloseBtn = findViewById(R.id.dialog_close_btn);
        // throttleFirst passes the first click and drops any more in the next second, so a quick
        // double tap runs dismiss once.
        compositeDisposable.add(RxView.clicks(dialogCloseBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(it -> {
            dismiss();
        }));
    }

    /**
     * 将设备的IP, 子网掩码, 网关填入输入框
     *
     * @param device 设备信息实体类, 包含IP, 子网掩码, 网关
     */
    public void setInfo(Device device) {
        this.device = device;
        // A null device is still stored but leaves the fields holding whatever text they already
        // had.
        if (device != null) {
            deviceIp.setText(device.getIp());
            deviceNetmask.setText(device.getNetmask());
            deviceGateway.setText(device.getGateway());
        }
    }

    /**
     * 设置Dialog的三个输入框输入检测
     * @return dialog输入是否成功
     */
    private boolean checkInput() {
        // Values are trimmed so that surrounding spaces do not make an otherwise valid address
        // fail the pattern.
        String ipStr = deviceIp.getText().toString().trim();
        String netmask = deviceNetmask.getText().toString().trim();
        String gateway = deviceGateway.getText().toString().trim();
        boolean ipStrIsTrue = RegexUtils.isIP(ipStr);
        boolean netmaskIsTrue = RegexUtils.isIP(netmask);
        boolean gatewayIsTrue = RegexUtils.isIP(gateway);
        return ipStrIsTrue && netmaskIsTrue && gatewayIsTrue;
    }

}
