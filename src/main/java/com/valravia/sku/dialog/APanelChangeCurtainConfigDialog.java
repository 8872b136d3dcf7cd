/*
 * Bottom-anchored dialog that lists three curtain options, marks the current one from
 * curtainValue, and posts a DeviceCurtainConfigEvent when one is tapped. onCreate builds the
 * window, list and close button. The adapter calls onItemClicked, which moves the single selection
 * and maps the row to the value to send. curtainNum is passed through unchanged with every event.
 */
package com.valravia.sku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.device.events.DeviceCurtainConfigEvent;
import com.valravia.sku.dialog.adapter.ChangeCurtainDialogAdapter;
import com.valravia.sku.dialog.bean.ChangeCurtainDialogItem;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class APanelChangeCurtainConfigDialog extends Dialog
        implements ChangeCurtainDialogAdapter.OnItemClickListener {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private byte curtainNum;
    private byte curtainValue;
    private ChangeCurtainDialogAdapter adapter;

    public APanelChangeCurtainConfigDialog(Context context, byte curtainNum, byte curtainValue) {
        super(context, R.style.ConfirmDialog);
        this.curtainNum = curtainNum;
        this.curtainValue = curtainValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView, or it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        setContentView(R.layout.dialog_apanel_change_light_list);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width combined with bottom gravity makes the dialog a sheet along the bottom
        // edge.
        lp.width = ScreenUtils.getScreenWidth();
        window.setGravity(Gravity.BOTTOM);//底部
        window.setWindowAnimations(R.style.dialog_bottom_enter_exit);//设置动画
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        // A transparent window background, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        RecyclerView recyclerView = findViewById(R.id.rv_lamps);
        View dialogCloseBtn = findViewById(R.id.dialog_close_btn);
        TextView dialogTitle = findViewById(R.id.tv_dialog_title);
        dialogTitle.setText("选择语音条令");
        // throttleFirst drops further taps within one second of the first, so a quick double tap
        // dismisses once.
        compositeDisposable.add(RxView.clicks(dialogCloseBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> dismiss()));

        recyclerView.setHasFixedSize(true);//设置一个确定的大小
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        if (adapter == null) adapter = new ChangeCurtainDialogAdapter(this);
        recyclerView.setAdapter(adapter);

        ArrayList<ChangeCurtainDialogItem> dataList = adapter.getContent();
        dataList.add(new ChangeCurtainDialogItem("布帘", false));
        dataList.add(new ChangeCurtainDialogItem("纱帘", false));
        dataList.add(new ChangeCurtainDialogItem("窗帘", false));
        //根据当前状态来设置选中位置
        switch (curtainValue) {
            case 0x1C: dataList.get(0).setState(true); break;
            case 0x1D: dataList.get(1).setState(true); break;
            default: dataList.get(2).setState(true); break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onItemClicked(int position) {
        ArrayList<ChangeCurtainDialogItem> dataList = adapter.getContent();
        // Leaves exactly one item selected for positions 0 to 2; any other position clears every
        // item.
        for (int i = 0; i < dataList.size(); i++) {
            ChangeCurtainDialogItem item = dataList.get(i);
            item.setState(i==position);
        }
        adapter.notifyDataSetChanged();
        byte targetCurtainValue;
        switch (position) {
            case 0: targetCurtainValue = 0x1C; break;
            case 1: targetCurtainValue = 0x1D; break;
            case 2: targetCurtainValue = 0x1E; break;
            // 0 marks an unknown position, and the check below then posts nothing.
            default: targetCurtainValue = 0;
        }
        if (targetCurtainValue != 0) {
            // The event takes the chosen value first and then the curtain number.
            EventBus.getDefault().post(new DeviceCurtainConfigEvent(targetCurtainValue, curtainNum));
        }
    }
}
