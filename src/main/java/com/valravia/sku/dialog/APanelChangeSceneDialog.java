/*
 * Bottom-sheet dialog that lets the user tick one of five scene options: receive, be home, get up,
 * recreation and romantic. Checkboxes are looked up in onCreate. Click subscriptions are created
 * each time the window attaches and cleared when it detaches, so they live only while the dialog
 * is showing. Every option click clears all five boxes through cleanScene and checks its own,
 * which keeps the selection single. A choice only changes the checkboxes and is not sent anywhere
 * from this class.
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

import com.blankj.utilcode.util.ScreenUtils;
import com.valravia.sku.R;
import com.valravia.sku.entity.Device;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class APanelChangeSceneDialog extends Dialog {

    private CheckBox receive, beHome, getUp, recreation, romantic;
    /**
     * Owned by this dialog, filled when its window attaches and cleared when it detaches.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Context mContext;
    Device device;


    public APanelChangeSceneDialog(Context context) {
        super(context, R.style.ConfirmDialog);
        mContext = context;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the click subscriptions once the window goes away. clear() keeps the container
        // usable, so the next show subscribes again in onAttachedToWindow.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        setContentView(R.layout.dialog_apanel_change_scene);
        // Full screen width, bottom gravity with a slide animation, a dimmed backdrop and a
        // transparent window background.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ScreenUtils.getScreenWidth();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialog_bottom_enter_exit);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(0));

        // These lookups run in onCreate, before onAttachedToWindow subscribes the click handlers
        // that use the checkboxes.
        receive = (CheckBox) findViewById(R.id.device_voice_change_scene_receive_cb);
        beHome = (CheckBox) findViewById(R.id.device_voice_change_scene_be_home_cb);
        getUp = (CheckBox) findViewById(R.id.device_voice_change_scene_get_up_cb);
        recreation = (CheckBox) findViewById(R.id.device_voice_change_scene_recreation_cb);
        romantic = (CheckBox) findViewById(R.id.device_voice_change_scene_romantic_cb);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Views are looked up again on every attach because the subscriptions are rebuilt after
        // each clear in onDetachedFromWindow.
        View close = findViewById(R.id.dialog_close_btn);
        View romanticLayout = findViewById(R.id.device_voice_change_scene_romantic_layout);
        View recreationLayout = findViewById(R.id.device_voice_change_scene_recreation_layout);
        View getUpLayout = findViewById(R.id.device_voice_change_scene_get_up_layout);
        View beHomeLayout = findViewById(R.id.device_voice_change_scene_be_home_layout);
        View receiveLayout = findViewById(R.id.device_voice_change_scene_receive_layout);

        // throttleFirst passes only the first click in each one-second window, so quick repeat
        // taps run the handler once.
        compositeDisposable.add(RxView.clicks(receiveLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    cleanScene();
                    receive.setChecked(true);

                }));

        compositeDisposable.add(RxView.clicks(beHomeLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    cleanScene();
                    beHome.setChecked(true);

                }));
        compositeDisposable.add(RxView.clicks(getUpLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    cleanScene();
                    getUp.setChecked(true);

                }));
        compositeDisposable.add(RxView.clicks(recreationLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    cleanScene();
                    recreation.setChecked(true);

                }));
        compositeDisposable.add(RxView.clicks(romanticLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    cleanScene();
                    romantic.setChecked(true);

                }));
        // Close only dismisses; the detach that follows clears all these subscriptions.
        compositeDisposable.add(RxView.clicks(close)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> dismiss()));
    }

    public void setInfo(Device device) {
        this.device = device;
    }

    /**
     * Unchecks all five scenes; each click handler calls it before checking its own box.
     */
    private void cleanScene() {
        receive.setChecked(false);
        beHome.setChecked(false);
        getUp.setChecked(false);
        recreation.setChecked(false);
        romantic.setChecked(false);
    }
}
