/*
 * Bottom-anchored dialog that shows one delay row per device channel in a ListView. The
 * constructor copies the delay array. onCreate sets up the window and close button and finds the
 * list. setInfo then builds a DeviceVoiceChangeDelayAdapter from the device's channel states.
 * setInfo uses the list found in onCreate, so it must be called after the dialog has been created,
 * for example after show(). Delay changes go to the listener the caller supplied, not to this
 * dialog.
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
import android.widget.ListView;

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.adapter.DeviceVoiceChangeDelayAdapter;
import com.valravia.sku.entity.Device;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class APanelChangeDelayDialog extends Dialog {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private ListView listView;
    private Context mContext;
    private DeviceVoiceChangeDelayAdapter adapter;
    private boolean allOpen;

    private Device device;

    /**
     * One delay value per channel, in the same order as the device's channel states; the adapter
     * edits this copy.
     */
    private byte delay[];

    /**
     * Passed straight to the adapter in setInfo; this dialog never calls it itself.
     */
    private DeviceVoiceChangeDelayAdapter.OnChannelDelayChangedListener onChannelDelayChangedListener;

    public APanelChangeDelayDialog(Context context,
                                   DeviceVoiceChangeDelayAdapter.OnChannelDelayChangedListener onChannelDelayChangedListener,
                                   boolean allOpen, byte[] delay) {
        super(context, R.style.ConfirmDialog);
        this.mContext=context;
        this.onChannelDelayChangedListener = onChannelDelayChangedListener;
        this.allOpen = allOpen;
        //将delay抄下来。。防止外面的被改变
        this.delay = new byte[delay.length];
        System.arraycopy(delay,0,this.delay,0,delay.length);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        setContentView(R.layout.dialog_apanel_change_delay);
        listView = (ListView) findViewById(R.id.list_view);
        View dialogCloseBtn = findViewById(R.id.dialog_close_btn);
        compositeDisposable.add(RxView
                .clicks(dialogCloseBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> dismiss()));
        // Full screen width combined with bottom gravity makes the dialog a sheet along the bottom
        // edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        window.setGravity(Gravity.BOTTOM);//底部
        window.setWindowAnimations(R.style.dialog_bottom_enter_exit);//设置动画
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * 获得设备设置全部延迟
     * */
    public void setInfo(Device mDevice){
        this.device = mDevice;
        // A null device leaves the list empty, but the dialog stays open.
        if (device!=null) {
            int channelState[] = device.getChannelState();
            // Without channel states there are no rows to show, so the dialog closes itself.
            if (channelState==null){
                dismiss();
                return;
            }
            // Boxes the int[] into a List<Integer>, the form the adapter takes; for states {1, 0,
            // 1} the list is [1, 0, 1].
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < channelState.length; i++) {
                list.add(channelState[i]);
            }
            // A new adapter on each call, so calling setInfo again replaces the rows.
            adapter = new DeviceVoiceChangeDelayAdapter(mContext,list,allOpen,device,delay);
            adapter.setOnChannelDelayChangedListener(onChannelDelayChangedListener);
            listView.setAdapter(adapter);
        }
    }
}
