/*
 * Shows a full-width dialog with a looping icon animation while a device's network is being
 * configured. The cancel button posts a CancelConfigureNetworkEvent on the default EventBus and
 * then dismisses the dialog. The animation is started from onCreate, which runs when the dialog is
 * first shown.
 */
package com.valravia.sku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.device.events.CancelConfigureNetworkEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 配置设备网络的对话框
 */
public class DeviceSetWiFiDialog extends Dialog {

    private Context mContext;
    private ImageView img;

    public DeviceSetWiFiDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = this.getWindow();
        setContentView(R.layout.dialog_device_set_wifi);

        Button btn = findViewById(R.id.cancel_btn);
        btn.setOnClickListener(v -> {
            // 发送通知, 停止配置网络
            EventBus.getDefault().post(new CancelConfigureNetworkEvent());
            // The event is posted before dismiss, so it is sent even though the dialog closes
            // straight after.
            dismiss();
        });
        img = findViewById(R.id.device_set_wifi_icon_big);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(0));
        // Runs last because it needs img, which is only found above.
        initData();
    }

    private void initData() {
        // 初始化动画, 配置网络时使用
        Animation loadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_loading_dialog);
        img.startAnimation(loadingAnim);
    }

}
