/*
 * Bottom-sheet dialog that lists the lamp choices for one channel of a device in a RecyclerView,
 * with a default entry inserted first. onCreate builds the list from a string-array resource,
 * marks the entry stored in the device's key voice array for that channel, and hands the list to
 * ChangeLampDialogAdapter. While attached, the dialog listens on the default EventBus for
 * ChangeLampDialogDataChangedEvent and moves the selection to the reported position. Registering
 * and unregistering are paired with window attach and detach.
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

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.dialog.adapter.ChangeLampDialogAdapter;
import com.valravia.sku.dialog.bean.ChangeLampDialogItem;
import com.valravia.sku.dialog.events.ChangeLampDialogDataChangedEvent;
import com.valravia.sku.entity.Device;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class APanelChangeLightListDialog extends Dialog {

    private Device device;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private int channelNum;
    private ChangeLampDialogAdapter adapter;
    private EventBus eventBus;

    /**
     * position is a 1-based channel number: it is shown as is in the default label, and keyVoice
     * is indexed with position - 1.
     */
    public APanelChangeLightListDialog(Context context, Device device, int position) {
        super(context, R.style.ConfirmDialog);
        this.device = device;
        channelNum = position;
        eventBus = EventBus.getDefault();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        setContentView(R.layout.dialog_apanel_change_light_list);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_bottom_enter_exit);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(0));
        RecyclerView lampsDialogRecyclerView = findViewById(R.id.rv_lamps);
        lampsDialogRecyclerView.setHasFixedSize(true);
        lampsDialogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Reuses an adapter already created by an earlier onCreate of this instance.
        if (adapter == null) {
            adapter = new ChangeLampDialogAdapter();
        }
        lampsDialogRecyclerView.setAdapter(adapter);

        int[] keyVoice = device.getKeyVoice();

        ArrayList<ChangeLampDialogItem> list = ChangeLampDialogItem.obtainArrayList(getContext().getResources().getStringArray(R.array.dialog_lamps_names), channelNum);
        String defaultName = String.format(Locale.CHINA, "默认（第%d路）", channelNum);
        // Inserting the default item at index 0 shifts every resource entry up by one, so a stored
        // key voice value of 0 selects the default entry and a value of 2 selects list index 2.
        list.add(0, new ChangeLampDialogItem(defaultName, false, channelNum));

        // Requires channelNum >= 1 and keyVoice[channelNum - 1] to fall within the list, or an
        // index exception is thrown; for example, channelNum 2 with keyVoice[1] == 0 marks the
        // default item.
        list.get(keyVoice[channelNum - 1]).setState(true);
        adapter.setContent(list);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering twice, which EventBus
        // rejects with an exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        View close = findViewById(R.id.dialog_close_btn);
        compositeDisposable.add(RxView.clicks(close)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> dismiss()));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared here because this dialog created its own CompositeDisposable. clear() keeps it
        // usable, so the next show subscribes again in onAttachedToWindow.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Delivered on the main thread because the handler changes adapter items and refreshes the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(ChangeLampDialogDataChangedEvent event) {
        ArrayList<ChangeLampDialogItem> content = adapter.getContent();

        // Selects the item at the event's position and clears all others; a position outside the
        // list leaves none selected.
        for (int i = 0; i < content.size(); i++) {
            ChangeLampDialogItem item = content.get(i);
            item.setState(i == event.getPosition());
        }
        adapter.notifyDataSetChanged();
    }
}
