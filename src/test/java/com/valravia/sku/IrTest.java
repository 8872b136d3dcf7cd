/*
 * Walks the IR module's flows through the app's screens against host.panels, with IR as the
 * module's address: the IR tab, brand lists and search, code-set matching with its downloaded
 * files, the two remotes, and binding modules to a main panel. A click only records an activity
 * start, so next() takes the recorded intent of the wanted class and start() builds that activity,
 * adding it to opened so tearDown can close it. row() and find() reach views by their text,
 * AppHost.screen() gives the visible texts joined by " | ", and most checks poll through
 * host.waitFor.
 */
package com.valravia.sku;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valravia.sku.activity.DeviceSettingActivity;
import com.valravia.sku.activity.MainActivity;
import com.valravia.sku.bean.ExtendingPanel;
import com.valravia.sku.entity.Device;
import com.valravia.sku.ir.BrandSelectActivity;
import com.valravia.sku.ir.CtrlAirConditionerActivity;
import com.valravia.sku.ir.CtrlFanActivity;
import com.valravia.sku.ir.IrDeviceAddActivity;
import com.valravia.sku.ir.bean.IrDeviceBrand;
import com.valravia.sku.setting.IrActivity;
import com.valravia.sku.wifi.udp.events.IrDiscoveredEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IR jobs through the app's screens against the panel and HTTP stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")   // tall enough to lay out every brand row
public class IrTest {
    private static final String IR = "127.0.0.5";
    private AppHost host;
    private MainActivity main;
    /**
     * Set when a test opens the IR tab; tearDown then waits for the module's offline report.
     */
    private boolean irTabOpened;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        main = start(MainActivity.class, null);
        host.grantRequestedPermissions(main);
    }

    @After
    public void tearDown() {
        // The IR module's online watch outlives its service: let it report the module gone here
        // rather than in the next test.
        if (irTabOpened && host.panels.isOnline(IR)) {
            // The wait ends once no text ending in 红外 is followed by the rename label, which
            // covers both 客厅红外 and a renamed module.
            host.panels.setOnline(IR, false);
            host.waitFor(8000, () -> !AppHost.screen(main).contains("红外 | 重命名"));
        }
        // Newest first, so each activity closes before the ones opened under it.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        host.close();
    }

    @Test
    public void irTabShowsPolledPanelRenamesOpensRemotesAndDropsItOffline() {
        irTab();
        // The tab lists the module name 客厅红外, its rename button, the air conditioner remote and
        // the fan with its 未配置 label, in screen order.
        assertTrue(AppHost.screen(main).contains("客厅红外 | 重命名 | 空调遥控器 | 风扇 | 未配置"));
        row(main, "空调遥控器").performClick();
        // The air conditioner row opens its remote with the module's IP as key_ir_ip.
        assertEquals(IR, next(CtrlAirConditionerActivity.class).getStringExtra("key_ir_ip"));
        row(main, "风扇").performClick();
        assertEquals(2, next(BrandSelectActivity.class).getIntExtra("key_category", 0));

        main.findViewById(R.id.ll_item_ir_edit).performClick();
        // The rename dialog is the latest one shown; its positive button applies the typed name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ir_name)).setText("书房红外");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name must show in the tab and reach the module itself.
        assertTrue(host.waitFor(3000, () -> AppHost.screen(main).contains("书房红外 | 重命名")));
        assertEquals("书房红外", host.panels.panel(IR).name());

        // The renamed module then goes offline; its row must vanish within 8 s with a toast naming
        // its IP, and since it is offline now, tearDown skips its own wait.
        host.panels.setOnline(IR, false);
        assertTrue(host.waitFor(8000, () -> !AppHost.screen(main).contains("书房红外")));
        assertEquals("红外扩展模块127.0.0.5已下线！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void airConditionerBrandsAreGroupedByPinyinSearchedAndOpenMatching() {
        BrandSelectActivity brands = acBrands();
        String all = AppHost.screen(brands);
        // Brands group under their pinyin initial, each header letter followed by its brands in
        // the joined screen text; 艾美特 is absent here but present in the fan list.
        for (String group : new String[]{"C | 长虹", "G | 格力", "A | 奥克斯", "D | Daikin"}) assertTrue(all, all.contains(group));
        assertFalse(all.contains("艾美特"));

        search(brands, "m");
        // matches() takes the whole screen text, so it must end with the M group, holding 美的 and
        // Mitsubishi in either order.
        assertTrue(host.waitFor(2000, () -> AppHost.screen(brands).matches(".*M \\| (美的 \\| Mitsubishi|Mitsubishi \\| 美的)")));
        search(brands, "Pana");
        // Pana leaves the P group with Panasonic as the last text on screen.
        assertTrue(host.waitFor(2000, () -> AppHost.screen(brands).endsWith("P | Panasonic")));
        search(brands, "");
        assertTrue(host.waitFor(2000, () -> AppHost.screen(brands).contains("长虹")));

        row(brands, "长虹").performClick();
        Intent add = next(IrDeviceAddActivity.class);
        IrDeviceBrand brand = add.getParcelableExtra("key_ir_device_brand");
        // Choosing 长虹 opens matching with that brand's id 104, key_category 1 where the fan gets
        // 2, and the module's IP.
        assertEquals(104, brand.getId());
        assertEquals(1, add.getIntExtra("key_category", 0));
        assertEquals(IR, add.getStringExtra("key_ir_ip"));
    }

    @Test
    public void airConditionerMatchingStepsThroughCodeSetsTestsOnAndOffThenSaves() {
        BrandSelectActivity brands = acBrands();
        row(brands, "海尔").performClick();
        IrDeviceAddActivity add = matching(next(IrDeviceAddActivity.class), "测试按键（1/4）");
        // From set 1 the left button wraps to set 4, and right below wraps back to set 1.
        add.findViewById(R.id.rl_ir_device_add_left).performClick();
        assertTrue(AppHost.screen(add).contains("测试按键（4/4）"));
        add.findViewById(R.id.rl_ir_device_add_right).performClick();

        Fragment sheet = test(add, null);
        // Testing set 1 leaves the module's lastIrTest at 1; No then moves on to set 2.
        assertEquals(1, host.panels.panel(IR).lastIrTest());
        answer(sheet, R.id.tv_ir_device_add_no);
        assertTrue(host.waitFor(2000, () -> AppHost.screen(add).contains("测试按键（2/4）")));
        // Testing set 2 must end in the match-failed toast.
        tap(add, R.id.iv_ir_device_add_test);
        assertTrue(host.waitFor(5000, () -> "红外匹配失败了，您可以切换重试！".equals(ShadowToast.getTextOfLatestToast())));

        add.findViewById(R.id.rl_ir_device_add_right).performClick();
        // Right moves to set 3, whose first step tests the power-on key 开机键.
        assertTrue(AppHost.screen(add).contains("开机键 | 上一套 | 测试 | 下一套 | 测试按键（3/4）"));
        // test() gets the previous sheet so it waits for a new fragment, not the old one still
        // held under the same tag; Yes then moves the step to the power-off key 关机键.
        answer(sheet = test(add, sheet), R.id.tv_ir_device_add_yes);
        assertTrue(host.waitFor(2000, () -> AppHost.screen(add).contains("关机键")));
        // Sets 1, 2 and 3 are downloaded once each: the second test of set 3 reads the cached file.
        File[] files = new File(Environment.getExternalStorageDirectory(), "com.valravia.sku/IrDeviceBinaries/1/103").listFiles();
        assertEquals(3, files.length);
        // Stamping each file's time at 1000 makes any rewrite visible in the check at the end.
        for (File f : files) assertTrue(f.setLastModified(1000));
        answer(test(add, sheet), R.id.tv_ir_device_add_yes);
        // After the final Yes, lastIrTest reads 0 and the remote opens for the module.
        assertEquals(0, host.panels.panel(IR).lastIrTest());
        assertEquals(IR, next(CtrlAirConditionerActivity.class).getStringExtra("key_ir_ip"));
        for (File f : files) assertEquals(1000, f.lastModified());
    }

    @Test
    public void airConditionerRemoteShowsAndChangesTheReportedState() {
        irTab();
        row(main, "空调遥控器").performClick();
        CtrlAirConditionerActivity ac = start(CtrlAirConditionerActivity.class, next(CtrlAirConditionerActivity.class));
        // Power is refused until the first report has come; tap until the panel is on.
        long[] nextTap = {0};
        // nextTap is a one-element array so the lambda can change it; taps go at most every 1.1 s,
        // and the loop ends once element 1 of the module's irStatus is 1.
        assertTrue(host.waitFor(6000, () -> {
            if (host.panels.panel(IR).irStatus()[1] == 1) return true;
            if (System.currentTimeMillis() > nextTap[0]) {
                ac.findViewById(R.id.tv_ac_ctrl_power).performClick();
                nextTap[0] = System.currentTimeMillis() + 1100;
            }
            return false;
        }));
        // The remote then shows 26, cooling 制冷 and automatic wind speed.
        assertTrue(host.waitFor(3000, () -> AppHost.screen(ac).contains("26 | 制冷 | 风速：自动")));
        ac.findViewById(R.id.tv_ac_ctrl_temp_plus).performClick();
        assertTrue(host.waitFor(3000, () -> AppHost.screen(ac).contains("27 | 制冷")));
        ac.findViewById(R.id.tv_ac_ctrl_temp_hot).performClick();
        assertTrue(host.waitFor(3000, () -> AppHost.screen(ac).contains("27 | 制热")));
        ac.findViewById(R.id.tv_ac_ctrl_wind_speed_high).performClick();
        assertTrue(host.waitFor(3000, () -> AppHost.screen(ac).contains("制热 | 风速：高")));
        // After plus, heat and high wind the module's status is [1, 1, 2, 3, 27, 0], its element 4
        // matching the 27 on screen, and the heat button stays selected.
        assertArrayEquals(new int[]{1, 1, 2, 3, 27, 0}, host.panels.panel(IR).irStatus());
        assertTrue(ac.findViewById(R.id.tv_ac_ctrl_temp_hot).isSelected());
    }

    @Test
    public void fanIsMatchedWithOneYesAndItsRemoteCommandsReachThePanel() {
        irTab();
        row(main, "风扇").performClick();
        BrandSelectActivity brands = start(BrandSelectActivity.class, next(BrandSelectActivity.class));
        // The fan's brand list has 艾美特 and lacks 海尔, unlike the air conditioner list.
        assertTrue(host.waitFor(5000, () -> AppHost.screen(brands).contains("A | 艾美特")));
        assertFalse(AppHost.screen(brands).contains("海尔"));
        row(brands, "艾美特").performClick();
        // Fans match over 3 code sets, starting at the on/off key 开关键; one Yes on set 1 finishes
        // matching.
        IrDeviceAddActivity add = matching(next(IrDeviceAddActivity.class), "开关键 | 上一套 | 测试 | 下一套 | 测试按键（1/3）");
        answer(test(add, null), R.id.tv_ir_device_add_yes);

        CtrlFanActivity fan = start(CtrlFanActivity.class, next(CtrlFanActivity.class));
        assertTrue(host.waitFor(3000, () -> AppHost.screen(main).contains("风扇遥控器")));
        for (int id : new int[]{R.id.iv_fan_power, R.id.ll_fan_shift, R.id.ll_fan_shake}) fan.findViewById(id).performClick();
        // Power, shift and shake must reach the module as commands 1, 2 and 3, in that order.
        assertTrue(host.waitFor(3000, () -> host.panels.panel(IR).fanCommands().equals(Arrays.asList(1, 2, 3))));
        fan.findViewById(R.id.title_right_text_btn).performClick();
        Intent rematch = next(BrandSelectActivity.class);
        assertEquals(2, rematch.getIntExtra("key_category", 0));
        assertEquals(IR, rematch.getStringExtra("key_ir_ip"));
    }

    @Test
    public void mainPanelSettingsBindEveryIrPanelListedAndShowOne() {
        // Waits for the main panel 客厅 before building its Device from the panel's own discovery
        // body.
        assertTrue(host.waitFor(5000, () -> AppHost.screen(main).contains("客厅")));
        Device living = new Device(host.panels.panel("127.0.0.2").udpBody());
        DeviceSettingActivity settings = start(DeviceSettingActivity.class,
                new Intent(host.app, DeviceSettingActivity.class).putExtra("info", living));
        settings.findViewById(R.id.device_setting_ir_layout).performClick();
        IrActivity irs = start(IrActivity.class, next(IrActivity.class));
        // The settings' IR screen lists 客厅红外 as bindable 可绑定 with a bind button 绑定.
        assertTrue(host.waitFor(5000, () -> AppHost.screen(irs).contains("客厅红外 | 可绑定 | 绑定")));
        // A second IR module as the scan reports it: the stand-in's body with another name and MAC.
        byte[] body = host.panels.panel(IR).udpBody();
        // 书房红外 is 4 characters of 3 UTF-8 bytes each, so its 12 bytes replace 客厅红外 exactly and
        // leave the rest of the name field unchanged.
        System.arraycopy("书房红外".getBytes(StandardCharsets.UTF_8), 0, body, 36, 12);
        body[73] = 0x06;
        ExtendingPanel second = new ExtendingPanel(body);
        second.setIp("127.0.0.6");
        EventBus.getDefault().post(new IrDiscoveredEvent(second));
        assertTrue(host.waitFor(3000, () -> AppHost.screen(irs).contains("书房红外 | 可绑定")));

        row(irs, "客厅红外").findViewById(R.id.tv_item_setting_ir_bind).performClick();
        // Binding 客厅红外 turns its row to bound 已绑定 with an unbind button 解绑, while the other row
        // stays bindable.
        assertTrue(host.waitFor(3000, () -> AppHost.screen(irs).contains("客厅红外 | 已绑定 | 解绑 | 书房红外 | 可绑定")));
        row(irs, "书房红外").findViewById(R.id.tv_item_setting_ir_bind).performClick();
        assertTrue(host.waitFor(3000, () -> AppHost.screen(irs).contains("客厅红外 | 已绑定 | 解绑 | 书房红外 | 已绑定")));
        // The main panel stores the value 3 under the module's MAC, and the module's masterMac
        // must equal the given MAC.
        assertEquals(3, (int) host.panels.panel("127.0.0.2").boundIr().get(host.panels.panel(IR).mac()));
        assertEquals("02:5A:11:A0:00:02", host.panels.panel(IR).masterMac());
        // A second tap on 书房红外 unbinds it, bringing back 可绑定 and the bind button.
        row(irs, "书房红外").findViewById(R.id.tv_item_setting_ir_bind).performClick();
        assertTrue(host.waitFor(3000, () -> AppHost.screen(irs).contains("客厅红外 | 已绑定 | 解绑 | 书房红外 | 可绑定 | 绑定")));

        // The status label of a bound row asks the module to show itself, which the module counts.
        row(irs, "客厅红外").findViewById(R.id.tv_item_setting_ir_status).performClick();
        assertTrue(host.waitFor(3000, () -> host.panels.panel(IR).showMeCount() > 0));
    }

    // ---------------------------------------------------------------- helpers

    private void irTab() {
        main.findViewById(R.id.ib_main_tab_ir).performClick();
        // Set before the wait below, so tearDown cleans up even if that wait fails.
        irTabOpened = true;
        assertTrue(host.waitFor(8000, () -> AppHost.screen(main).contains("空调遥控器")));
    }

    /** The IR tab's air conditioner remote, its rematch button, and the brands it opens. */
    private BrandSelectActivity acBrands() {
        irTab();
        row(main, "空调遥控器").performClick();
        CtrlAirConditionerActivity ac = start(CtrlAirConditionerActivity.class, next(CtrlAirConditionerActivity.class));
        // The title button starts rematching, and the brand list counts as loaded once 海尔 shows.
        ac.findViewById(R.id.title_right_text_btn).performClick();
        BrandSelectActivity brands = start(BrandSelectActivity.class, next(BrandSelectActivity.class));
        assertTrue(host.waitFor(5000, () -> AppHost.screen(brands).contains("海尔")));
        return brands;
    }

    private void search(BrandSelectActivity brands, String key) {
        ((EditText) brands.findViewById(R.id.et_bs_search)).setText(key);
        brands.findViewById(R.id.tv_bs_search).performClick();
        host.run(1100);   // the search button takes one tap a second
    }

    /** The matching screen with storage allowed and its code list shown. */
    private IrDeviceAddActivity matching(Intent intent, String shown) {
        IrDeviceAddActivity add = start(IrDeviceAddActivity.class, intent);
        // Grants the request the screen makes on start, then waits for the given text.
        host.grantRequestedPermissions(add);
        assertTrue(host.waitFor(5000, () -> AppHost.screen(add).contains(shown)));
        return add;
    }

    /** Taps test and returns the yes/no sheet the panel's match and test answers bring up. */
    private Fragment test(IrDeviceAddActivity add, Fragment before) {
        tap(add, R.id.iv_ir_device_add_test);
        // One-element array so the lambda can hand back the fragment it found.
        Fragment[] sheet = new Fragment[1];
        // Ready only when the tagged fragment is a new instance and has its view, since answer()
        // clicks inside that view.
        assertTrue(host.waitFor(5000, () -> (sheet[0] = add.getSupportFragmentManager().findFragmentByTag("tag_resp")) != null
                && sheet[0] != before && sheet[0].getView() != null));
        return sheet[0];
    }

    private void tap(IrDeviceAddActivity add, int id) {
        host.run(1100);   // the test button takes one tap a second
        add.findViewById(id).performClick();
    }

    private void answer(Fragment sheet, int id) {
        sheet.getView().findViewById(id).performClick();
        // A short run lets work posted by the click happen before the next step.
        host.run(100);
    }

    private <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The list row (innermost RecyclerView item) that shows this text. */
    private static View row(Activity activity, String text) {
        // Climbs from the matching text view to the item that is a direct child of a RecyclerView;
        // fails the test when no view shows the text.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        // Depth-first over the view tree, so the first match in tree order wins; hidden views are
        // searched too, unlike AppHost.screen().
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The next activity the app starts of that class, skipping others. */
    private Intent next(Class<?> c) {
        Intent[] found = new Intent[1];
        // Drains recorded activity starts, dropping those of other classes, until one of class c
        // appears; each waitFor pass drains again.
        BooleanSupplier started = () -> {
            Intent i;
            while ((i = shadowOf(host.app).getNextStartedActivity()) != null) {
                // The assignment stores the intent, and its non-null result ends the wait.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return (found[0] = i) != null;
            }
            return false;
        };
        assertTrue(c.getName(), host.waitFor(5000, started));
        return found[0];
    }
}
