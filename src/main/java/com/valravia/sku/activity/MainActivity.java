/*
 * Hosts four tabs (device list, clocking, news, IR), each a fragment built on first use and
 * afterwards hidden or shown rather than replaced, so each keeps its state. On creation it asks
 * for location permissions and warns when WiFi is off. It also binds BindableUDPBroadcastService
 * for the whole life of the activity. A ScanEvent on the bus starts or stops UDP receiving and
 * broadcasting on that service. The back key moves the task to the background instead of closing
 * the activity.
 */
package com.valravia.sku.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valravia.sku.R;
import com.valravia.sku.home.AppUsageFragment;
import com.valravia.sku.home.ClockingFragment;
import com.valravia.sku.home.DevListFragment;
import com.valravia.sku.home.IrFragment;
import com.valravia.sku.home.beans.ScanEvent;
import com.valravia.sku.home.services.BindableUDPBroadcastService;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    private ImageButton mDevListTab, mClockingTab, mNewsTab, ibIr;

    private DevListFragment devListFragment;
    private ClockingFragment clockingFragment;
    private AppUsageFragment newsFragment;
    private IrFragment irFragment;

    /**
     * The fragment most recently selected. addContentLayout compares against it to skip a repeat
     * selection and hides it when switching.
     */
    private Fragment mOldFragment;

    /**
     * Set once the bind made in onCreate connects and cleared on disconnect; onScanActionReceived
     * calls it directly.
     */
    private BindableUDPBroadcastService broadcastService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BindableUDPBroadcastService.BindableUDPBroadcastServiceBind serviceBind = (BindableUDPBroadcastService.BindableUDPBroadcastServiceBind) iBinder;
            broadcastService = serviceBind.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            broadcastService = null;
        }
    };

    private EventBus eventBus = EventBus.getDefault();

    private WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Fetched from the application context. It is only queried to decide whether to show the
        // WiFi-off toast.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        setContentView(R.layout.activity_main);

        mDevListTab = (ImageButton) this.findViewById(R.id.main_tab_dev_list);
        mClockingTab = (ImageButton) this.findViewById(R.id.main_tab_clocking);
        mNewsTab = (ImageButton) this.findViewById(R.id.main_tab_news);
        ibIr = (ImageButton) this.findViewById(R.id.ib_main_tab_ir);

        // Each tab tap is throttled to one per second before switching fragments.
        compositeDisposable.add(RxView.clicks(mDevListTab).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((aUnit) -> onDevListTabClick()));
        compositeDisposable.add(RxView.clicks(mClockingTab).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((aUnit) -> onClockingTabClick()));
        compositeDisposable.add(RxView.clicks(mNewsTab).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((aUnit) -> onNewsClick()));
        compositeDisposable.add(RxView.clicks(ibIr).throttleFirst(1,TimeUnit.SECONDS)
                .subscribe((aUnit) ->onIrClick()));

        // The device list tab is selected at startup, which also adds its fragment.
        onDevListTabClick();

        RxPermissions permissions = new RxPermissions(MainActivity.this);

        // If both permissions are granted, only the WiFi check runs. If not, a dialog offers two
        // buttons: one dismisses and checks WiFi, the other asks again and checks WiFi whatever
        // the second answer is.
        compositeDisposable.add(permissions.request("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION").subscribe(granted -> {
            if (!granted) {
                AlertDialog ad = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("权限申请")
                        .setMessage("您未授予相关权限，部分功能将无法使用")
                        .create();
                ad.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", (dialogInterface, i) -> {
                    ad.dismiss();
                    if (!wifiManager.isWifiEnabled()) {
                        Toast.makeText(MainActivity.this, "请先打开无线WiFi连接", Toast.LENGTH_LONG).show();
                    }
                });
                ad.setButton(AlertDialog.BUTTON_POSITIVE, "重新申请", (dialogInterface1, i1) -> {
                    compositeDisposable.add(permissions.request("android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION")
                            .subscribe(granted1 -> {
                                if (!wifiManager.isWifiEnabled()) {
                                    Toast.makeText(MainActivity.this, "请先打开无线WiFi连接", Toast.LENGTH_LONG).show();
                                }
                            }));
                });
                ad.show();
            } else {
                if (!wifiManager.isWifiEnabled()) {
                    Toast.makeText(MainActivity.this, "请先打开无线WiFi连接", Toast.LENGTH_LONG).show();
                }
            }
        }));

        // Bound here and unbound in onDestroy, so the service stays bound for the activity's whole
        // lifetime.
        bindService(new Intent(this, BindableUDPBroadcastService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        unbindService(serviceConnection);
    }

    /**
     * Each tab handler creates its fragment on first use, switches to it, and sets its own icon to
     * the _y drawable and the other three to _n.
     */
    private void onDevListTabClick() {
        if (devListFragment == null) {
            devListFragment = new DevListFragment();
        }
        addContentLayout(devListFragment);
        mDevListTab.setImageResource(R.drawable.tab_panel_y);
        mClockingTab.setImageResource(R.drawable.tab_time_n);
        mNewsTab.setImageResource(R.drawable.tab_news_n);
        ibIr.setImageResource(R.drawable.tab_infrared_n);
    }

    private void onClockingTabClick() {
        if (clockingFragment == null) {
            clockingFragment = new ClockingFragment();
        }
        addContentLayout(clockingFragment);
        mDevListTab.setImageResource(R.drawable.tab_panel_n);
        mClockingTab.setImageResource(R.drawable.tab_time_y);
        mNewsTab.setImageResource(R.drawable.tab_news_n);
        ibIr.setImageResource(R.drawable.tab_infrared_n);
    }

    private void onNewsClick() {
        if (newsFragment == null) {
            newsFragment = new AppUsageFragment();
        }
        addContentLayout(newsFragment);
        mDevListTab.setImageResource(R.drawable.tab_panel_n);
        mClockingTab.setImageResource(R.drawable.tab_time_n);
        mNewsTab.setImageResource(R.drawable.tab_news_y);
        ibIr.setImageResource(R.drawable.tab_infrared_n);
    }

    private void onIrClick() {
        if (irFragment == null) {
            irFragment = new IrFragment();
        }
        addContentLayout(irFragment);
        mDevListTab.setImageResource(R.drawable.tab_panel_n);
        mClockingTab.setImageResource(R.drawable.tab_time_n);
        mNewsTab.setImageResource(R.drawable.tab_news_n);
        ibIr.setImageResource(R.drawable.tab_infrared_y);
    }


    /**
     * Hides the old fragment only if it is added, then adds the new one into main_content the
     * first time or shows it afterwards. For example, list, clocking, list: first add list; then
     * hide list and add clocking; then hide clocking and show list.
     */
    private void addContentLayout(Fragment cFragment) {
        if (mOldFragment == cFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (mOldFragment != null && mOldFragment.isAdded()) {
            transaction.hide(mOldFragment);
        }
        mOldFragment = cFragment;
        if (cFragment.isAdded()) {
            transaction.show(cFragment);
        } else {
            transaction.add(R.id.main_content, cFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.commit();
    }

    public Fragment getVisibleFragment() {
        // Returns the selected fragment only while it is visible, otherwise null.
        if (mOldFragment != null && mOldFragment.isVisible()) return mOldFragment;
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不退出app，切换至手机后台
            moveTaskToBack(false);
            // Returning true consumes the key, so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanActionReceived(ScanEvent scanEvent) {
        // A true flag starts receiving before broadcasting, and a false flag stops broadcasting
        // before receiving. The tag and panel type are passed in opposite orders to the receive
        // and broadcast methods.
        if (scanEvent.getFlag()) {
            broadcastService.startUDPReceive(scanEvent.getTag(), scanEvent.getPanelType());
            broadcastService.startUDPBroadcast(scanEvent.getPanelType(), scanEvent.getTag());
        } else {
            broadcastService.stopUDPBroadcast(scanEvent.getPanelType(), scanEvent.getTag());
            broadcastService.stopUDPReceive(scanEvent.getTag(), scanEvent.getPanelType());
        }
    }

}
