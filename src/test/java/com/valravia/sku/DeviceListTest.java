/*
 * Drives the device list and clocking tabs of MainActivity against the panels and HTTP server of
 * AppHost. setUp starts the activity, grants its permission request and waits until the
 * RecyclerView lists two panels; each test then clicks, changes panels through host.panels or
 * sends broadcasts, and checks icons, toasts, recorded activity starts or unbound services. Time
 * passes only through host.run and host.waitFor, and tearDown closes the host.
 */
package com.valravia.sku;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.sku.activity.DeviceClockingActivity;
import com.valravia.sku.activity.MainActivity;
import com.valravia.sku.activity.WifiSettingActivity;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.DevListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list and clocking tabs against the panel and HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private AppHost host;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.grantRequestedPermissions(main);
        list = main.findViewById(R.id.rv_devices);
        assertTrue("both main panels listed", host.waitFor(10000, () -> list.getAdapter().getItemCount() == 2));
        // row() searches the RecyclerView's laid-out children, not its adapter, so the looper runs
        // on a little after the count reaches two.
        host.run(300);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Returns the child whose name label shows this text, or null when no current child does.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * The drawable's source resource id, read through its Robolectric shadow, for comparing with
     * R.drawable values.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_device_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void discoveredPanelsShowWithLightStateAndWeather() {
        assertEquals(R.drawable.device_list_light, icon(row("客厅")));
        assertEquals(R.drawable.device_list_light, icon(row("卧室")));
        assertTrue(host.waitFor(3000, () -> ((TextView) main.findViewById(R.id.tv_home_weather_desc)).getText().toString().equals("晴 26℃")));
    }

    @Test
    public void stateIconSwitchesAllChannelsOfThatPanel() {
        // The click goes out once the panel's TCP connection is up: repeat it past the throttle until the panel follows.
        assertTrue(host.waitFor(15000, () -> {
            if (Arrays.equals(host.panels.panel("127.0.0.2").channelStates(), new int[]{0, 0, 0})) return true;
            row("客厅").findViewById(R.id.rl_device_state_img).performClick();
            host.run(1100);
            return false;
        }));
        assertTrue(host.waitFor(3000, () -> icon(row("客厅")) == R.drawable.device_list_not_light));
        assertEquals("the other panel is untouched", 1, host.panels.panel("127.0.0.3").channelStates()[1]);
    }

    @Test
    public void panelTakenOfflineIsRemovedWithToast() {
        host.panels.setOnline("127.0.0.3", false);
        assertTrue(host.waitFor(30000, () -> list.getAdapter().getItemCount() == 1));
        assertNull(row("卧室"));
        assertEquals("面板127.0.0.3已下线！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addPopupOpensWifiSettingForIr() {
        main.findViewById(R.id.head_add_device).performClick();
        host.run(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_pop_wifi_configure).getVisibility());
        // The click only records the start of WifiSettingActivity, so the test reads that intent;
        // its default of 0 makes a missing extra fail.
        main.findViewById(R.id.ll_pop_ir_wifi_configure).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("key_wifi_configure_for_what", 0));
    }

    @Test
    public void addPopupStillOpensOnceTheListViewIsRecreated() {
        // Detached and attached again, the same fragment makes a new view.
        Fragment devList = main.getVisibleFragment();
        // commitNow applies each step at once, so before the click the fragment has dropped its
        // old view and made a new one, and findViewById reaches the new view's add button.
        main.getSupportFragmentManager().beginTransaction().detach(devList).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(devList).commitNow();
        main.findViewById(R.id.head_add_device).performClick();
        host.run(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_pop_wifi_configure).getVisibility());
    }

    @Test
    public void scanAndTcpServicesAreUnboundWhenThePhoneGoesOffline() {
        // The phone leaves the WiFi: the panels fall silent, then the system reports the network down.
        for (String ip : new String[]{"127.0.0.2", "127.0.0.3"}) host.panels.setOnline(ip, false);
        // The 600 ms run lets the silence come before the disconnect broadcast.
        host.run(600);
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, offline));
        // Exactly DevListFragment's first and second connections must be unbound, in that order.
        assertTrue("UDP scan and TCP service unbound", host.waitFor(3000, () -> unbound().equals("$1 $2")));
    }

    /** The device list's connections that the app has unbound, in order ($1 UDP scan, $2 TCP service). */
    private String unbound() {
        // Reads Robolectric's ordered record of unbound connections, keeps classes nested in
        // DevListFragment, cuts each name from its first '$' so DevListFragment$1 becomes "$1",
        // and joins them with spaces.
        return shadowOf(host.app).getUnboundServiceConnections().stream().map(c -> c.getClass().getName())
                .filter(n -> n.startsWith(DevListFragment.class.getName() + "$")).map(n -> n.substring(n.indexOf('$')))
                .collect(Collectors.joining(" "));
    }

    @Test
    public void clockingTabListsPanelsAndOpensScheduleOfTheRow() {
        main.findViewById(R.id.main_tab_clocking).performClick();
        host.run(100);
        ListView panels = main.findViewById(R.id.list_view);
        // After both panels are counted, 200 ms more lets the ListView lay out children for
        // getChildAt.
        assertTrue(host.waitFor(5000, () -> panels.getAdapter().getCount() == 2));
        host.run(200);
        View first = panels.getChildAt(0);
        // Each row is a single TextView, so the child itself holds the name.
        String name = ((TextView) first).getText().toString();
        // The click must start DeviceClockingActivity with an "info" Device bearing the clicked
        // row's name.
        panels.performItemClick(first, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceClockingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, started.<Device>getParcelableExtra("info").getName());
    }
}
