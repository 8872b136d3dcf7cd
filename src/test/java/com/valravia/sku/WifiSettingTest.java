/*
 * Drives the Wi-Fi setup screen under Robolectric through the app's own navigation.
 * openFromDeviceList opens MainActivity, taps the "+" popup's panel row, and builds the
 * WifiSettingActivity from the intent Robolectric recorded; switchToIr uses the screen's switch
 * row to reach IR mode the same way. confirm enters a password, taps confirm and expects a
 * DeviceSetWiFiDialog. Each test then waits on host for the attempt to end and checks the latest
 * toast and the panels' provisioning log. setUp's sticky broadcast has to be in place before any
 * screen opens, and every controller goes into opened so tearDown can destroy it before
 * host.close().
 */
package com.valravia.sku;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.widget.EditText;

import com.valravia.sku.activity.MainActivity;
import com.valravia.sku.activity.WifiSettingActivity;
import com.valravia.sku.dialog.DeviceSetWiFiDialog;
import com.valravia.sku.home.threads.IrConfigureWifiThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.PanelStandIn.WIFI_PASSWORD;
import static standin.PanelStandIn.WIFI_SSID;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingTest {
    /**
     * Built fresh in setUp for each test and closed in tearDown after the screens are destroyed.
     */
    private AppHost host;
    /**
     * Holds every controller built by openFromDeviceList and open, in that order, so tearDown can
     * take each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The system's part: the sticky "connected" broadcast that a newly registered receiver gets at once.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Being sticky, this broadcast also reaches a receiver that registers later, while a
        // screen is being set up, and open relies on that when it checks the SSID field.
        host.app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @After
    public void tearDown() {
        // Runs before host.close(), so no screen is left running while the host shuts down.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        host.close();
    }

    @Test
    public void panelModeProvisionsThroughEasyLink() {
        WifiSettingActivity screen = openFromDeviceList();
        // The visibility row must switch the password field to visible plain text; the assert
        // compares the exact input-type flags.
        screen.findViewById(R.id.rl_wifi_password_visibility).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) screen.findViewById(R.id.wifi_pwd)).getInputType());
        confirm(screen, WIFI_PASSWORD);
        // In panel mode, success shows as the screen finishing; assertTrue fails unless waitFor
        // reports the condition met within the limit given.
        assertTrue(host.waitFor(10000, screen::isFinishing));
        assertEquals("配网成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.panels.provisionLog().contains("EASYLINK HomeWiFi accepted 127.0.0.2"));
    }

    @Test
    public void irModeProvisionsThroughEspTouch() {
        Dialog dialog = confirm(switchToIr(openFromDeviceList()), WIFI_PASSWORD);
        // In IR mode the screen stays open, so success shows only as the dialog closing.
        assertTrue(host.waitFor(10000, () -> !dialog.isShowing()));
        assertEquals("配网已完成！建议重新启动应用。", ShadowToast.getTextOfLatestToast());
        assertTrue(host.panels.provisionLog().contains("ESPTOUCH HomeWiFi accepted 127.0.0.5"));
    }

    /** A wrong password gets no answer; the dialog's cancel then stops the attempt in either mode. */
    @Test
    public void cancelStopsAnUnansweredAttemptInBothModes() {
        WifiSettingActivity panelScreen = openFromDeviceList();
        // The EasyLink attempt is found by its thread name and the IR attempt by its thread class;
        // each predicate must match only that mode's worker.
        cancelUnanswered(panelScreen, "EASYLINK HomeWiFi rejected", t -> t.getName().equals("EasyLink"));
        // IR mode is reached from the same panel screen, after its own attempt has been cancelled.
        cancelUnanswered(switchToIr(panelScreen), "ESPTOUCH HomeWiFi rejected", t -> t instanceof IrConfigureWifiThread);
    }

    private void cancelUnanswered(WifiSettingActivity screen, String logged, Predicate<Thread> attempt) {
        Dialog dialog = confirm(screen, "wrong-password");
        // Waiting for the rejection line confirms the attempt is under way and that no answer will
        // come.
        assertTrue(host.waitFor(5000, () -> host.panels.provisionLog().contains(logged)));
        // Running the host a little longer means a dialog that closed by itself after the
        // rejection fails the next assert.
        host.run(300);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel_btn).performClick();
        // The cancel must end the worker itself: this passes only once no live thread matches the
        // predicate.
        assertTrue(host.waitFor(5000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(attempt)));
        assertEquals("您取消了配网！", ShadowToast.getTextOfLatestToast());
    }

    private Dialog confirm(WifiSettingActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.wifi_pwd)).setText(password);
        screen.findViewById(R.id.confirm_btn).performClick();
        // getLatestDialog gives the last dialog shown, so the confirm click itself must have
        // opened the setup dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceSetWiFiDialog && dialog.isShowing());
        return dialog;
    }

    /** The device list's "+" popup, its panel row, and the screen it starts. */
    private WifiSettingActivity openFromDeviceList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        // Lets posted main-thread work finish before the first click, and again before the popup
        // row is clicked.
        host.run(200);
        main.get().findViewById(R.id.head_add_device).performClick();
        host.run(100);
        main.get().findViewById(R.id.ll_pop_panel_wifi_configure).performClick();
        // Under Robolectric the click only records the intent; open builds the real screen from
        // it.
        return open(shadowOf(main.get()).getNextStartedActivity());
    }

    private WifiSettingActivity switchToIr(WifiSettingActivity panelScreen) {
        panelScreen.findViewById(R.id.ll_wifi_configure_switch).performClick();
        Intent next = shadowOf(panelScreen).getNextStartedActivity();
        // The switch must ask for IR mode through this extra; 0 is what comes back when the extra
        // is missing.
        assertEquals(WifiSettingActivity.WIFI_CONFIGURE_FOR_IR, next.getIntExtra(WifiSettingActivity.KEY_WIFI_CONFIGURE_FOR, 0));
        return open(next);
    }

    /** Opens the screen from the app's intent; the SSID comes from the current connection. */
    private WifiSettingActivity open(Intent intent) {
        // setup() takes the screen through create, start and resume; host.run then lets posted
        // work settle before the SSID check.
        ActivityController<WifiSettingActivity> screen = Robolectric.buildActivity(WifiSettingActivity.class, intent).setup();
        opened.add(screen);
        host.run(100);
        assertEquals(WIFI_SSID, ((EditText) screen.get().findViewById(R.id.wifi_name)).getText().toString());
        return screen.get();
    }
}
