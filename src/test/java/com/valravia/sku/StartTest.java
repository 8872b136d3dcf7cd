/*
 * Starts the app under Robolectric and checks the splash-to-main hand-off, the main screen's tab
 * switching and location permission request, the Wi-Fi-off toast, and when the banner pager
 * rotates. Each test gets a new AppHost, which tearDown closes.
 */
package com.valravia.sku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valravia.sku.activity.InitActivity;
import com.valravia.sku.activity.MainActivity;
import com.valravia.sku.home.AppUsageFragment;
import com.valravia.sku.home.ClockingFragment;
import com.valravia.sku.home.DevListFragment;
import com.valravia.sku.home.IrFragment;
import com.valravia.widget.RollViewPager;
import com.valravia.widget.adapter.RollViewPagerAdapter;
import com.valravia.widget.model.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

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
        // The splash starts the next screen on its own within 3 s.
        assertTrue(host.waitFor(3000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // Main is built from the splash's own intent, as the system would do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        host.run(300);
        // The device list is the first tab shown.
        assertTrue(main.getVisibleFragment() instanceof DevListFragment);
        // A start that awaits a result is pending, which the label names as the location
        // permission request; it is left unanswered.
        assertNotNull("location permission asked", shadowOf(main).peekNextStartedActivityForResult());
        // tabs and fragments are parallel arrays: tapping tabs[i] must show an instance of
        // fragments[i].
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
        // The reminder follows the grant: 200 ms later, the latest toast is the Wi-Fi message.
        host.grantRequestedPermissions(main);
        host.run(200);
        assertEquals("请先打开无线WiFi连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerTakesNoBannersAndRotatesOnlyWhileStartedAndShown() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RollViewPager banner = new RollViewPager(screen);
        // An empty banner list comes first; it must neither fail nor rotate.
        banner.setAdapter(new RollViewPagerAdapter(screen, new ArrayList<>(), true));
        screen.setContentView(banner);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        banner.setAdapter(new RollViewPagerAdapter(screen, Arrays.asList(new Banner(1), new Banner(2)), true));
        looper.idleFor(Duration.ofSeconds(1));
        ViewPager pager = banner.findViewById(R.id.view_pager);
        // at is the page that the later checks count from.
        int at = pager.getCurrentItem();
        banner.startAutoScroll();
        banner.stopAutoScroll();
        // A zero-distance drag must not restart the rotation that stopAutoScroll ended.
        pager.beginFakeDrag();   // a swipe that ends where it began
        pager.endFakeDrag();
        looper.idleFor(Duration.ofSeconds(12));
        assertEquals("stopped", at, pager.getCurrentItem());
        banner.startAutoScroll();
        // Taking the banner off the window halts rotation even though startAutoScroll was called.
        screen.setContentView(new View(screen));
        looper.idleFor(Duration.ofSeconds(12));
        assertEquals("off the window", at, pager.getCurrentItem());
        screen.setContentView(banner);
        // Once attached again, rotation resumes and moves exactly one page in 6 s.
        looper.idleFor(Duration.ofSeconds(6));
        assertEquals("shown again", at + 1, pager.getCurrentItem());
    }
}
