package com.valravia.sku;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;

import com.valravia.sku.activity.InitActivity;
import com.valravia.sku.activity.MainActivity;
import com.valravia.sku.home.AppUsageFragment;
import com.valravia.sku.home.ClockingFragment;
import com.valravia.sku.home.DevListFragment;
import com.valravia.sku.home.IrFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void splashLeadsToMainScreenWhoseTabsSwitchFragments() {
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(host.waitFor(3000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        host.run(300);
        assertTrue(main.getVisibleFragment() instanceof DevListFragment);
        assertNotNull("location permission asked", shadowOf(main).peekNextStartedActivityForResult());
        int[] tabs = {R.id.main_tab_clocking, R.id.main_tab_news, R.id.ib_main_tab_ir};
        Class<?>[] fragments = {ClockingFragment.class, AppUsageFragment.class, IrFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            host.run(200);
            Fragment visible = main.getVisibleFragment();
            assertTrue(String.valueOf(visible), fragments[i].isInstance(visible));
        }
    }

    @Test
    public void wifiOffIsRemindedOnceLocationIsGranted() {
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.grantRequestedPermissions(main);
        host.run(200);
        assertEquals("请先打开无线WiFi连接", ShadowToast.getTextOfLatestToast());
    }
}
