/*
 * Drives the real activities under Robolectric against AppHost's simulated panels, starting from
 * 客厅's settings screen. Each test checks both the text the screens show and the state the
 * simulated panels end up in. A stack of ActivityControllers stands in for the system back stack:
 * next waits for the intent the top screen started, stops that screen and builds the new one, and
 * back destroys the top screen and restarts the one beneath. Screen text is compared against the
 * single " | "-separated string that AppHost.screen returns.
 */
package com.valravia.sku;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.sku.activity.DeviceActivity;
import com.valravia.sku.activity.DeviceSettingActivity;
import com.valravia.sku.activity.MainActivity;
import com.valravia.sku.device.events.ControlDeviceEvent;
import com.valravia.sku.setting.CurtainConfigurationActivity;
import com.valravia.sku.setting.ExtendingPanelBindingSettingActivity;
import com.valravia.sku.setting.FirmwareUpgradeActivity;
import com.valravia.sku.setting.PanelKeyFunctionConfigurationActivity;
import com.valravia.sku.wifi.util.ByteUtil;
import com.valravia.sku.wifi.util.DatagramToolsKt;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.Panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Extending panels, curtains, key functions and firmware upgrade, from 客厅's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingScreensTest {
    /**
     * An empty bound slot reads back as NO_MAC; HALL is the MAC shown beside the 玄关 panel in every
     * list.
     */
    private static final String NO_MAC = "00:00:00:00:00:00", HALL = "02:5A:11:B0:00:04";
    private AppHost host;
    private Panel living, hall;
    /**
     * The top of the stack is the screen in front; next and back keep each lifecycle step in the
     * order the system uses.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        living = host.panels.panel("127.0.0.2");
        hall = host.panels.panel("127.0.0.4");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void extendingPanelBindsAndUnbindsInTheSlots() {
        ExtendingPanelBindingSettingActivity a = open(settings(), R.id.device_setting_extending_panel_layout,
                ExtendingPanelBindingSettingActivity.class);
        // waitFor polls for up to the given milliseconds. Before any bind, the bound section is
        // empty and 玄关 sits in the bindable list.
        assertTrue(host.waitFor(5000, () -> AppHost.screen(a).contains(
                "已绑定的扩展面板 | 可绑定的扩展面板 | 玄关 | " + HALL + " | 绑定")));
        row(a, "玄关").performClick();
        // Tapping the row itself, not its button, makes hall show itself.
        assertTrue(host.waitFor(2000, () -> hall.showMeCount() > 0));

        confirm(a, "玄关", "确定绑定此面板吗？");
        assertTrue(host.waitFor(5000, () -> AppHost.screen(a).endsWith(
                "已绑定的扩展面板 | 玄关 | " + HALL + " | 解绑 | 可绑定的扩展面板")));
        // The first free slot takes HALL; the second stays empty.
        assertArrayEquals(new String[]{HALL, NO_MAC}, living.boundExtendingMacs());

        confirm(a, "玄关", "确定解绑此面板吗？");
        assertTrue(host.waitFor(5000, () -> AppHost.screen(a).contains(
                "已绑定的扩展面板 | 可绑定的扩展面板 | 玄关 | " + HALL + " | 绑定")));
        assertArrayEquals(new String[]{NO_MAC, NO_MAC}, living.boundExtendingMacs());
    }

    @Test
    public void boundSlotsShowOfflineOrBoundElsewhereAndBindingStopsAtTwo() {
        DeviceSettingActivity s = settings();
        String x = "02:5A:11:B0:00:09", y = "02:5A:11:B0:00:0A";
        // Fills both slots over the event bus before the screen opens; the screen then lists both
        // as 不在线, with y above x.
        bind("127.0.0.2", x);
        bind("127.0.0.2", y);
        ExtendingPanelBindingSettingActivity a = open(s, R.id.device_setting_extending_panel_layout,
                ExtendingPanelBindingSettingActivity.class);
        assertTrue(host.waitFor(5000, () -> AppHost.screen(a).contains("已绑定的扩展面板 | 不在线 | " + y
                + " | 解绑 | 不在线 | " + x + " | 解绑 | 可绑定的扩展面板 | 玄关")));

        // A third bind only shows the limit message; after 700 ms, both slots still hold x and y.
        confirm(a, "玄关", "绑定设备数量已达上限！");
        host.run(700);
        assertArrayEquals(new String[]{x, y}, living.boundExtendingMacs());

        confirm(a, y, "确定解绑此面板吗？");
        assertTrue(host.waitFor(5000, () -> AppHost.screen(a).contains("已绑定的扩展面板 | 不在线 | " + x
                + " | 解绑 | 可绑定的扩展面板 | 玄关")));
        // Unbinding y freed the second slot, and HALL now takes it, as the final check shows.
        confirm(a, "玄关", "确定绑定此面板吗？");
        assertTrue(host.waitFor(5000, () -> AppHost.screen(a).contains("已绑定的扩展面板 | 玄关 | " + HALL)));
        bind("127.0.0.3", HALL);   // 卧室 takes the extending panel over
        assertTrue(host.waitFor(5000, () -> AppHost.screen(a).contains("已绑定的扩展面板 | 绑定异常 | " + HALL)));
        assertArrayEquals(new String[]{x, HALL}, living.boundExtendingMacs());
    }

    @Test
    public void curtainPairingIsConfirmedAndKeyFunctionsOpenFromIt() {
        CurtainConfigurationActivity c = open(settings(), R.id.device_setting_curtain_setting_layout,
                CurtainConfigurationActivity.class);
        // The screen text serves as the failure message here and in the later checks.
        assertTrue(AppHost.screen(c), AppHost.screen(c).contains("窗帘1 | 配对 | 窗帘2 | 配对"));
        row(c, "窗帘2").findViewById(R.id.tv_curtain_bind).performClick();
        assertTrue(host.waitFor(3000, () -> dialogShowing("配对执行成功！")));
        // The pairing button in the 窗帘2 row pairs curtain 2 on living.
        assertEquals(2, living.pairingCurtain());
        c.findViewById(R.id.tv_key_function_configuration).performClick();
        next(c, PanelKeyFunctionConfigurationActivity.class);
    }

    @Test
    public void keyFourTakesTheFunctionPickedAndThePanelReportsIt() {
        CurtainConfigurationActivity c = open(settings(), R.id.device_setting_curtain_setting_layout,
                CurtainConfigurationActivity.class);
        c.findViewById(R.id.tv_key_function_configuration).performClick();
        PanelKeyFunctionConfigurationActivity k = next(c, PanelKeyFunctionConfigurationActivity.class);
        // Key 4 starts as curtain 1 and key 5 as curtain 2, the pair that the rules test maps to
        // curtain flag 3.
        assertTrue(AppHost.screen(k), AppHost.screen(k).contains("按键4 | 控制窗帘1 | > | 按键5 | 控制窗帘2"));
        // ll_key_function_item_6 is the row for key 4, as the later checks show.
        k.findViewById(R.id.ll_key_function_item_6).performClick();
        host.run(200);
        // The picker is a dialog, so its rows are searched from its own decor view.
        Dialog picker = ShadowDialog.getLatestDialog();
        row(picker.getWindow().getDecorView(), "开所有照明").performClick();
        assertTrue(host.waitFor(3000, () -> dialogShowing("设置成功！")));
        assertTrue(AppHost.screen(k), AppHost.screen(k).contains("按键4 | 开所有照明 | > | 按键5 | 控制窗帘2"));
        // 开所有照明 is stored as function 4 at index 3. Function 4 adds no curtain, so the flag drops
        // from 3 to 2 and only 窗帘2 should remain.
        assertEquals(4, living.keyFunctions()[3]);
        // Back on the curtain screen, the panel's next UDP report shows key 4 no longer drives curtain 1.
        back();
        assertTrue(host.waitFor(3000, () -> !AppHost.screen(c).contains("窗帘1")
                && AppHost.screen(c).contains("窗帘2 | 配对")));
    }

    @Test
    public void firmwareUpgradeRunsToAlreadyLatest() {
        // The simulated upgrade takes 1.5 s, well inside the 8 s wait for the toast.
        host.panels.setUpgradeMillis(1500);
        DeviceSettingActivity s = settings();
        // The base firmware is behind (V1.08.37 against V1.08.38, as the next screen shows), and
        // the dot must be shown before the firmware screen opens.
        assertTrue(host.waitFor(5000, () -> s.findViewById(R.id.view_check_upgrade_point).isShown()));
        FirmwareUpgradeActivity f = open(s, R.id.device_setting_check_upgrade_layout, FirmwareUpgradeActivity.class);
        assertTrue(AppHost.screen(f), AppHost.screen(f).contains("基础固件 | 当前基础固件版本：V1.08.37 | 最新版本：V1.08.38"
                + " | 升级 | 扩展固件 | 当前扩展固件版本：V2.02.06 | 最新版本：V2.02.06 | 已是最新版本"));
        f.findViewById(R.id.tv_mcu_upgrade).performClick();
        pressOk();
        assertTrue(host.waitFor(3000, () -> AppHost.screen(f).contains("最新版本：V1.08.38 | 升级中…")));
        assertTrue(host.waitFor(8000, () -> "客厅的基础固件升级完成！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.screen(f), AppHost.screen(f).contains(
                "基础固件 | 当前基础固件版本：V1.08.38 | 最新版本：V1.08.38 | 已是最新版本 | 扩展固件"));
        // 10838 is V1.08.38 in the same short encoding that the rules test reads.
        assertEquals(10838, living.hardwareVersion());
    }

    // ------------------------------------------------------------------ helpers

    /** 客厅's settings screen, reached as a user does: device list row, then the control screen's settings button. */
    private DeviceSettingActivity settings() {
        // MainActivity sits at the bottom of the stack and is never popped here.
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = (MainActivity) screens.peek().get();
        // Grants whatever main asked for before the device list is waited on.
        host.grantRequestedPermissions(main);
        assertTrue(host.waitFor(8000, () -> find(main.getWindow().getDecorView(), "客厅") != null));
        row(main, "客厅").performClick();
        DeviceActivity device = next(main, DeviceActivity.class);
        device.findViewById(R.id.title_right_btn).performClick();
        return next(device, DeviceSettingActivity.class);
    }

    private <T extends Activity> T open(DeviceSettingActivity s, int entry, Class<T> c) {
        s.findViewById(entry).performClick();
        return next(s, c);
    }

    /** Opens the screen that from started, stopping from as the system does. */
    private <T extends Activity> T next(Activity from, Class<T> c) {
        // A one-element array lets the lambda store the intent it polls, since the locals a lambda
        // captures must be effectively final.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other classes are
        // dropped while polling and the same intent is never read twice.
        assertTrue(c.getName(), host.waitFor(3000, () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null
                && c.getName().equals(i[0].getComponent().getClassName())));
        // Stops the current top before the new screen is built, as the system does.
        screens.peek().pause().stop();
        // Built from the started intent, so its extras reach the new screen.
        ActivityController<T> next = Robolectric.buildActivity(c, i[0]).setup();
        screens.push(next);
        return next.get();
    }

    /** The back key: the top screen closes and the one beneath starts again. */
    private void back() {
        screens.pop().pause().stop().destroy();
        screens.peek().restart().resume();
    }

    /** The main panel at ip binds mac, sent the way the app's TCP service sends it. */
    private void bind(String ip, String mac) {
        // Posts the bind datagram as a ControlDeviceEvent addressed to ip; the 400 ms run gives it
        // time to reach the panel.
        EventBus.getDefault().post(new ControlDeviceEvent(
                DatagramToolsKt.mainPanelBindExtendingPanel(ByteUtil.toMacAddress(mac)), ip));
        host.run(400);
    }

    /** Taps the bind/unbind button of the row showing text, checks the dialog's message and presses 确定. */
    private void confirm(Activity a, String text, String message) {
        row(a, text).findViewById(R.id.tv_child_extending_panel_bind).performClick();
        assertTrue(message, dialogShowing(message));
        pressOk();
        host.run(300);
    }

    /**
     * Assumes the latest dialog is an AlertDialog with a positive button.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * False when no dialog has been shown yet, or when the latest one is closed or lacks message.
     */
    private static boolean dialogShowing(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), message) != null;
    }

    private static View row(Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    /** The list row (RecyclerView item) holding the view that shows text. */
    private static View row(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Searches depth-first in child order and returns the first shown TextView whose text
        // equals text exactly; children of a hidden view never count as shown, so they never
        // match.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
