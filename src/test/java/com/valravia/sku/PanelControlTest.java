package com.valravia.sku;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.sku.activity.DeviceActivity;
import com.valravia.sku.activity.DeviceClockingActivity;
import com.valravia.sku.activity.DeviceSettingActivity;
import com.valravia.sku.activity.DeviceSettingDelayActivity;
import com.valravia.sku.activity.DeviceVoiceSettingActivity;
import com.valravia.sku.activity.MainActivity;
import com.valravia.sku.device.events.ControlDeviceEvent;
import com.valravia.sku.device.services.HeartbeatService;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.dialog.APanelChangeSceneDialog;
import com.valravia.sku.dialog.APanelNetworkDialog;
import com.valravia.sku.dialog.APanelSetNameDialog;
import com.valravia.sku.entity.Device;
import com.valravia.sku.home.adapters.DeviceListAdapter;
import com.valravia.sku.setting.CurtainConfigurationActivity;
import com.valravia.sku.setting.ExtendingPanelBindingSettingActivity;
import com.valravia.sku.setting.FirmwareUpgradeActivity;
import com.valravia.sku.setting.IrActivity;
import com.valravia.sku.setting.PanelKeyFunctionConfigurationActivity;
import com.valravia.sku.wifi.util.ByteUtil;
import com.valravia.sku.wifi.util.DatagramUtil;
import com.valravia.widget.view.ProScrollView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: controlling and configuring a main panel through its screens, against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelControlTest {
    private AppHost host;
    private MainActivity main;
    private Panel living, bedroom;
    /**
     * Controllers of the screens this test started, newest first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        living = host.panels.panel("127.0.0.2");
        bedroom = host.panels.panel("127.0.0.3");
        main = start(MainActivity.class, null);
        host.grantRequestedPermissions(main);
    }

    /** Ends the screens the test opened, so their scans and bindings stop before the next test. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            try {
                // Pause, stop and destroy run in that order, the lifecycle order Robolectric
                // expects.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended
            }
        }
        host.close();
        // Runs the tasks still queued on the main looper, including any posted while the screens
        // and the host shut down.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceScreenSwitchesChannelsLampVoiceAndCurtains() {
        DeviceActivity screen = open(row("客厅"), DeviceActivity.class);
        assertTrue(AppHost.screen(screen).startsWith("返回 | 设备APanel-LN03-BF"));
        ListView channels = screen.findViewById(R.id.list_view);
        // Toggles channels 1 and 3 of the list. Afterwards all three channel states must be 0 on
        // the panel.
        for (int i : new int[]{0, 2}) click(channels.getChildAt(i).findViewById(R.id.device_channel_switch));
        assertTrue(host.waitFor(3000, () -> Arrays.equals(new int[]{0, 0, 0}, living.channelStates())));
        ImageView icon = row("客厅").findViewById(R.id.iv_device_state);
        // The device list's own row icon must also change to the not-lit drawable once the
        // channels are off.
        assertTrue("list icon follows", host.waitFor(3000,
                () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.device_list_not_light));

        for (int id : new int[]{R.id.device_bg_light_switch, R.id.device_voice_switch, R.id.device_voice_res_switch}) {
            click(screen.findViewById(id));
        }
        assertTrue(host.waitFor(3000, () -> !living.backgroundLamp() && !living.voiceSwitch() && !living.voiceResponse()));
        click(screen.findViewById(R.id.inc_curtain_1).findViewById(R.id.tv_device_item_curtain_open));
        click(screen.findViewById(R.id.inc_curtain_2).findViewById(R.id.tv_device_item_curtain_close));
        assertTrue(host.waitFor(3000, () -> Arrays.equals(new int[]{1, 2}, living.curtainActions())));
        // After the panel has answered, the voice switch must still show the state the click gave
        // it.
        assertFalse(((CheckBox) screen.findViewById(R.id.device_voice_switch)).isChecked());

        // open() itself asserts that the title's right button starts DeviceSettingActivity.
        open(screen.findViewById(R.id.title_right_btn), DeviceSettingActivity.class);
    }

    @Test
    public void deviceScreenEndsWithoutItsDeviceOrBeforeItsServicesConnect() {
        // The screen is created without any intent and then destroyed. The test passes if neither
        // step throws.
        Robolectric.buildActivity(DeviceActivity.class).create().destroy();
        click(row("客厅"));
        // Ended straight away with no host time between steps, so it stops before its services
        // have had a chance to connect.
        Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).create().start().stop().destroy();
    }

    @Test
    public void dialogsShownAgainStillCloseFromTheirButtons() {
        for (Dialog d : new Dialog[]{new APanelNetworkDialog(main), new APanelChangeSceneDialog(main), new APanelSetNameDialog(main)}) {
            d.show();
            host.run(50);
            d.dismiss();
            d.show();
            host.run(50);
            // The name dialog closes from its name area, and the other two close from their close
            // buttons. The second show must still be bound to these buttons.
            d.findViewById(d instanceof APanelSetNameDialog ? R.id.rl_name_click_area : R.id.dialog_close_btn).performClick();
            assertFalse(d.getClass().getSimpleName(), d.isShowing());
        }
    }

    @Test
    public void settingsShowDetailsRenameColoursEffectAndUpdateDot() {
        DeviceSettingActivity older = settings("客厅");
        // The 客厅 panel reports hardware V1.08.37 and software V2.02.06, and for it the upgrade dot
        // must appear.
        assertThat(AppHost.screen(older), containsString("客厅 | 修改 | 设备型号 | APanel-LN03-BF | IP地址 | 127.0.0.2 | 子网掩码 | 255.0.0.0 | 网关 | 127.0.0.1 | 硬件版本 | V1.08.37 | 软件版本 | V2.02.06"));
        View dot = older.findViewById(R.id.view_check_upgrade_point);
        assertTrue(host.waitFor(3000, () -> dot.getVisibility() == View.VISIBLE));
        click(older.findViewById(R.id.rl_device_name_click_area));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.device_name)).setText("书房");
        click(dialog.findViewById(R.id.confirm_btn));
        TextView name = older.findViewById(R.id.device_setting_device_name);
        // The rename must appear on the screen and also be stored on the panel.
        assertTrue(host.waitFor(3000, () -> "书房".equals(name.getText().toString())));
        assertEquals("书房", living.name());
        int[] entries = {R.id.device_setting_voice_setting_layout, R.id.device_setting_delay_layout,
                R.id.device_setting_curtain_setting_layout, R.id.device_setting_extending_panel_layout,
                R.id.device_setting_key_function_configuration_layout, R.id.device_setting_check_upgrade_layout,
                R.id.device_setting_ir_layout};
        Class<?>[] opened = {DeviceVoiceSettingActivity.class, DeviceSettingDelayActivity.class,
                CurtainConfigurationActivity.class, ExtendingPanelBindingSettingActivity.class,
                PanelKeyFunctionConfigurationActivity.class, FirmwareUpgradeActivity.class, IrActivity.class};
        // Each entry, in order, must start the activity at the same index in opened.
        // getNextStartedActivity consumes one intent per click.
        for (int i = 0; i < entries.length; i++) {
            click(older.findViewById(entries[i]));
            assertEquals(opened[i].getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
        }

        DeviceSettingActivity current = settings("卧室");
        click(current.findViewById(R.id.device_setting_panel_key2));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.apanel_color_red));
        click(current.findViewById(R.id.device_setting_breathing_light_layout));
        ImageView key2 = current.findViewById(R.id.device_setting_panel_key2);
        CheckBox breathing = current.findViewById(R.id.device_setting_breathing_light_cb);
        assertTrue(host.waitFor(3000, () -> breathing.isChecked()
                && shadowOf(key2.getDrawable()).getCreatedFromResId() == R.mipmap.apanel_light_color_red));
        // Key 2 is index 1 in keyColors, and the red choice is stored as 1. The breathing-light
        // switch sets effect 3.
        assertEquals(1, bedroom.keyColors()[1]);
        assertEquals(3, bedroom.effect());
        assertNotEquals("no update for a current panel", View.VISIBLE,
                current.findViewById(R.id.view_check_upgrade_point).getVisibility());
    }

    @Test
    public void settingsKeepTheirOwnCurtainCountWhenAnotherPanelAnswers() {
        DeviceSettingActivity screen = settings("客厅");
        click(screen.findViewById(R.id.device_setting_ir_layout));
        Device device = shadowOf(screen).getNextStartedActivity().getParcelableExtra("info");
        // The Device passed to the IR screen carries 客厅's curtain count of 3.
        assertEquals(3, device.getCurtainCountInControlling());
        host.panels.setOnline("127.0.0.2", false);   // only 卧室 (no curtain keys) answers the scans now
        // While only 卧室 answers, the count must stay 3 for the whole 2 s, so the wait must time
        // out.
        assertFalse(host.waitFor(2000, () -> device.getCurtainCountInControlling() != 3));
    }

    @Test
    public void voiceNamesAndCurtainVoiceAreStoredAndShownAgain() {
        DeviceVoiceSettingActivity screen = open(settings("客厅").findViewById(R.id.device_setting_voice_setting_layout),
                DeviceVoiceSettingActivity.class);
        assertThat(AppHost.screen(screen), containsString("第1路 | 主灯 | > | 第2路 | 吊灯 | > | 第3路 | 灯带 | > | 窗帘的语音名称，点击修改 | 窗帘1 | 窗帘 | > | 窗帘2 | 纱帘"));
        ListView rows = screen.findViewById(R.id.list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        host.run(100);
        RecyclerView lamps = ShadowDialog.getLatestDialog().findViewById(R.id.rv_lamps);
        // Adapter position 7 is stored as voice 7 on key 1, and the screen then shows
        // dialog_lamps_names[6].
        click(lamps.findViewHolderForAdapterPosition(7).itemView);
        assertTrue(host.waitFor(3000, () -> living.keyVoices()[0] == 7));
        click(screen.findViewById(R.id.inc_voice_setting_curtain_1));
        host.run(100);
        RecyclerView curtains = ShadowDialog.getLatestDialog().findViewById(R.id.rv_lamps);
        click(curtains.findViewHolderForAdapterPosition(0).itemView);
        // Position 0 of the curtain list is stored as 0x1C on the fourth voice slot, and the
        // screen shows 布帘.
        assertTrue(host.waitFor(3000, () -> living.keyVoices()[3] == 0x1C && AppHost.screen(screen).contains("窗帘1 | 布帘")));

        String name = main.getResources().getStringArray(R.array.dialog_lamps_names)[6];
        assertThat(AppHost.screen(screen), containsString("第1路 | " + name));
        // The device list's own Device must pick up the new curtain voice, and a freshly opened
        // device screen must show both new names.
        assertTrue(host.waitFor(3000, () -> listed("客厅").getKeyVoice()[3] == 0x1C));
        assertTrue(AppHost.screen(open(row("客厅"), DeviceActivity.class))
                .contains("通道1 | " + name + " | 通道2 | 吊灯 | 通道3 | 灯带 | 背景灯 | 语音控制 | 语音应答 | 布帘"));
    }

    @Test
    public void delaysAreStoredAndTheScreenClosesOnTheReply() {
        DeviceSettingActivity settings = settings("卧室");
        DeviceSettingDelayActivity screen = open(settings.findViewById(R.id.device_setting_delay_layout),
                DeviceSettingDelayActivity.class);
        TextView open = screen.findViewById(R.id.tv_all_open_delay);
        assertEquals("3s", open.getText().toString());
        click(screen.findViewById(R.id.ll_all_open_delay_setting));
        host.run(300);
        ListView pickers = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        ViewGroup picker = pickers.getChildAt(1).findViewById(R.id.delay_scroll_view);
        // Drags the second picker row left by three item widths. The shown value then goes from 3s
        // to 6s.
        drag(picker, -3 * ((ViewGroup) picker.getChildAt(0)).getChildAt(0).getWidth(), 0);
        assertTrue(host.waitFor(3000, () -> "6s".equals(open.getText().toString())));

        click(screen.findViewById(R.id.title_right_text_btn));
        assertTrue(host.waitFor(3000, screen::isFinishing));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Only the second open delay changes. Its stored values 1 + 4 + 1 add up to the 6 s shown.
        assertArrayEquals(new int[]{1, 4, 1}, bedroom.openDelays());
        assertArrayEquals(new int[]{2, 2, 2}, bedroom.closeDelays());
        DeviceSettingDelayActivity again = open(settings.findViewById(R.id.device_setting_delay_layout),
                DeviceSettingDelayActivity.class);
        assertEquals("6s", ((TextView) again.findViewById(R.id.tv_all_open_delay)).getText().toString());
    }

    @Test
    public void scheduleIsStoredShownAgainAndAnOfflinePanelClosesTheScreen() {
        DeviceClockingActivity screen = clocking("客厅");
        // 客厅 starts at 07:30 to 22:00 on the five weekdays 周一 to 周五.
        assertThat(AppHost.screen(screen), containsString("07:30 | 结束时间 | 22:00 | 重复 | 周一、周二、周三、周四、周五"));
        click(screen.findViewById(R.id.clocking_setting_start_time_laoyout));
        host.run(600);
        View hour = screen.findViewById(R.id.clocking_start_time_hour);
        // Dragging the hour column up by one row height moves the start from 07:30 to 08:30.
        drag(hour, 0, -((ViewGroup) ((ViewGroup) hour).getChildAt(0)).getChildAt(0).getHeight());
        assertTrue(host.waitFor(3000, () -> AppHost.screen(screen).contains("08:30")));
        click(screen.findViewById(R.id.week_0));
        click(screen.findViewById(R.id.title_right_text_btn));
        assertTrue(host.waitFor(3000, screen::isFinishing));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{8, 30, 22, 0}, living.voiceSchedule());
        // Six ones and one zero: the five weekdays plus the day week_0 toggles.
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1, 0}, living.voiceWeekdays());

        // The list's Device stores the time as hour << 8 plus minute, so 08:30 is 8 * 256 + 30 =
        // 2078.
        assertTrue(host.waitFor(3000, () -> listed("客厅").getVoiceOpenTime() == (8 << 8) + 30));
        DeviceClockingActivity again = clocking("客厅");
        assertThat(AppHost.screen(again), containsString("08:30 | 结束时间 | 22:00 | 重复 | 周日、周一、周二、周三、周四、周五"));
        host.run(500);   // the heartbeat connection is up
        host.panels.setOnline("127.0.0.2", false);
        // Once the heartbeat link is up, taking 客厅 offline must close the open schedule screen
        // with the drop-out toast.
        assertTrue(host.waitFor(3000, again::isFinishing));
        assertTrue(ShadowToast.showedToast("设备已异常掉线，请重试"));
    }

    @Test
    public void scheduleIsSentOnlyByTheScreenTapped() {
        DeviceClockingActivity first = clocking("客厅");
        // The second screen is opened but never saved. If it also sent its unchanged Mon–Fri
        // schedule, it would overwrite the first one's, and the weekdays check below would fail.
        clocking("客厅");
        host.run(500);
        click(first.findViewById(R.id.week_0));
        click(first.findViewById(R.id.title_right_text_btn));
        assertTrue(host.waitFor(3000, first::isFinishing));
        host.run(500);
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1, 0}, living.voiceWeekdays());
    }

    @Test
    public void schedulePickerKeepsOneRowEachWhenResizedAndReportsAScrollOnceOnTheMainThread() {
        DeviceClockingActivity screen = clocking("客厅");
        click(screen.findViewById(R.id.clocking_setting_start_time_laoyout));
        host.run(600);
        ProScrollView hour = screen.findViewById(R.id.clocking_start_time_hour);
        ViewGroup rows = (ViewGroup) hour.getChildAt(0);
        // Shrinking the height forces a new layout, after which the column must still hold 26 rows
        // and none may be added.
        hour.getLayoutParams().height -= 20;   // as when a keyboard shrinks the window
        hour.requestLayout();
        host.run(600);
        assertEquals("blank, 24 hours, blank", 26, rows.getChildCount());
        // The list is thread-safe because the callbacks may come from threads other than the
        // test's.
        List<String> calls = new CopyOnWriteArrayList<>();
        hour.setOnScrollListener(new ProScrollView.OnScrollListener() {
            public void onScroll(int l, int t) {}
            public void onFirstScroll(int l, int t) { calls.add("first"); }
            public void onLastScroll(int l, int t) { calls.add("last on main " + (Looper.myLooper() == Looper.getMainLooper())); }
        });
        drag(hour, 0, -rows.getChildAt(0).getHeight());
        // The wait's result is not checked. The exact list below decides the test: one first call,
        // then one last call made on the main looper, with onScroll ignored.
        host.waitFor(3000, () -> calls.size() > 0 && calls.get(calls.size() - 1).startsWith("last"));
        assertEquals(Arrays.asList("first", "last on main true"), calls);
    }

    @Test
    public void payloadBuildersFrameChannelAndSchedule() {
        // Channel 2 on is command 0x0B with data 2, 1, and channel 3 off is 3, 0.
        assertFrame(DatagramUtil.ctrlChannelState(2, true), 0x0B, 2, 1);
        assertFrame(DatagramUtil.ctrlChannelState(3, false), 0x0B, 3, 0);
        // The seven flags go out as 1 or 0 in argument order, followed by 7, 30, 22, 5.
        assertFrame(DatagramUtil.voiceSwitchTimingConfig(true, false, false, true, false, false, true, 7, 30, 22, 5),
                0x0A, 1, 0, 0, 1, 0, 0, 1, 7, 30, 22, 5);
    }

    /** 7E, len = data + 5, 4-byte timestamp, cmd, data, 8-bit sum of all before. */
    private static void assertFrame(byte[] f, int cmd, int... data) {
        // Start byte, length byte, 4 timestamp bytes, command, data and sum give data + 8 bytes,
        // so 2 data bytes make a 10-byte frame with length byte 7.
        byte[] want = new byte[data.length + 8];
        want[0] = 0x7E;
        want[1] = (byte) (data.length + 5);
        // The timestamp is copied from the frame under test because it depends on the time of
        // building.
        System.arraycopy(f, 2, want, 2, 4);
        want[6] = (byte) cmd;
        for (int i = 0; i < data.length; i++) want[7 + i] = (byte) data[i];
        want[want.length - 1] = ByteUtil.CRC(Arrays.copyOf(want, want.length - 1));
        assertArrayEquals(want, f);
    }

    // ---------------------------------------------------------------- the link itself, to a panel the test plays

    /** No stand-in answers here, so the test plays the panel on the app's ports. */
    private static final String OWN = "127.0.0.9";

    @Test
    public void commandBeforeTheLinkIsUpIsSentAndAReplyWithoutErrorByteIsSkipped() throws Exception {
        // Backlog 1 and two connections queued: the app's SYN is dropped and its connect retried after 1 s.
        try (ServerSocket panel = new ServerSocket(18112, 1, InetAddress.getByName(OWN));
             Socket q1 = new Socket(OWN, 18112); Socket q2 = new Socket(OWN, 18112)) {
            // The command is posted right after the service is started, before its link is up. It
            // must still arrive once the connect succeeds.
            link(4097);
            byte[] command = DatagramUtil.ctrlChannelState(2, true);
            EventBus.getDefault().post(new ControlDeviceEvent(command, OWN));
            // The first two connections accepted are the test's own queued sockets. The third is
            // the app's.
            panel.accept().close();
            panel.accept().close();
            Socket s = panel.accept();
            // The read waits at most 3 s for the whole command to arrive.
            s.setSoTimeout(3000);
            byte[] got = new byte[command.length];
            new DataInputStream(s.getInputStream()).readFully(got);
            assertArrayEquals(command, got);
            s.getOutputStream().write(new byte[]{0x7F, 5, 0, 0, 0, 1, 0x0B, 0, 0});   // ends before the error byte
            // Gives the app time to take the short reply on its own before the next reply is
            // written.
            Thread.sleep(200);
            // Here the byte after command 0x0B is 1, which must show the failure toast.
            s.getOutputStream().write(new byte[]{0x7F, 6, 0, 0, 0, 1, 0x0B, 1, 0, 0});
            assertTrue(host.waitFor(3000, () -> ShadowToast.showedToast("执行指令失败")));
        }
    }

    @Test
    public void linkToAPanelThatClosesOrFallsSilentIsClosedAndReportedOnce() throws Exception {
        try (ServerSocket panel = new ServerSocket(18112, 5, InetAddress.getByName(OWN))) {
            link(4096);
            Socket closing = panel.accept();
            closing.shutdownOutput();   // the panel closes its end cleanly
            // The app must answer the panel's clean close by closing its own end and naming the IP
            // in its toast.
            assertTrue(host.waitFor(3000, () -> closed(closing)));
            assertEquals("面板127.0.0.9已下线！", ShadowToast.getTextOfLatestToast());
            int toasts = ShadowToast.shownToastCount();
            link(4096);
            Socket silent = panel.accept();   // answers no heartbeat: offline at the check after 10 s
            assertTrue(host.waitFor(12000, () -> closed(silent)));
            host.run(500);
            // The silent link must be closed and reported with exactly one more toast.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void heartbeatServiceReplacesItsLinkAndClosesItWithThePanel() throws Exception {
        // Destroying the service before any start command must not throw.
        Robolectric.buildService(HeartbeatService.class).create().destroy();   // stopped before any link was made
        Intent start = new Intent(host.app, HeartbeatService.class).putExtra(HeartbeatService.KEY_IP, OWN);
        try (ServerSocket panel = new ServerSocket(18112, 5, InetAddress.getByName(OWN))) {
            Robolectric.buildService(HeartbeatService.class, start).create().startCommand(0, 1).destroy();   // stopped right after start
            panel.setSoTimeout(500);
            try (Socket early = panel.accept()) {
                // The app either connects and then closes at once, or is stopped before it
                // connects. The 500 ms accept timeout covers the second case.
                assertTrue(host.waitFor(3000, () -> closed(early)));
            } catch (SocketTimeoutException closedBeforeItsConnect) {
            }
            // A timeout of 0 makes the later accepts wait with no limit.
            panel.setSoTimeout(0);
            ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class, start).create().startCommand(0, 1);
            Socket first = panel.accept();
            service.startCommand(0, 2);   // as a second schedule screen does
            Socket second = panel.accept();
            // The second start command must replace the link: a new connection opens and the first
            // one is closed.
            assertTrue(host.waitFor(3000, () -> closed(first)));
            second.shutdownOutput();
            // When the panel closes the second link, the service closes it too.
            assertTrue(host.waitFor(3000, () -> closed(second)));
            service.destroy();
        }
    }

    /** Starts the app's link to OWN the way the screens do. */
    private void link(int panelType) {
        // Panel type 4096 or 4097 comes from the caller, with OWN as the server IP.
        main.startService(new Intent(main, TCPConnectivityService.class).putExtra("key_tcp_server_ip", OWN)
                .putExtra("key_tcp_server_panel_type", panelType));
        host.run(100);
    }

    /** Whether the app has closed its end: all it sent is read and the stream ends. */
    private static boolean closed(Socket s) {
        try {
            // Each read waits at most 50 ms. A timeout means the stream has not ended yet and
            // gives false, so the method works as a polled check for waitFor.
            s.setSoTimeout(50);
            while (s.getInputStream().read() >= 0) {
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- driving the screens

    /** The device-list row showing this panel name, once discovered. */
    private View row(String name) {
        RecyclerView list = main.findViewById(R.id.rv_devices);
        View[] found = new View[1];
        // Searches only the rows currently attached, for up to 8 s, and fails with the name as its
        // message. If several rows match, the last one wins.
        assertTrue(name, host.waitFor(8000, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) found[0] = row;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The Device the device list holds for this panel name. */
    private Device listed(String name) {
        // Reads the adapter's content rather than its views, so rows off screen are found too.
        // Returns null if no Device has that name.
        for (Device d : ((DeviceListAdapter) ((RecyclerView) main.findViewById(R.id.rv_devices)).getAdapter()).getContent()) {
            if (name.equals(d.getName())) return d;
        }
        return null;
    }

    private DeviceSettingActivity settings(String name) {
        // Goes through the device screen to its title button, the same path a user takes.
        DeviceActivity screen = open(row(name), DeviceActivity.class);
        return open(screen.findViewById(R.id.title_right_btn), DeviceSettingActivity.class);
    }

    /** Opens the panel's schedule from the clocking tab's list. */
    private DeviceClockingActivity clocking(String name) {
        // Clicks the tab on every call, so a second call reopens the list even while another
        // schedule screen is open.
        main.findViewById(R.id.main_tab_clocking).performClick();
        ListView[] list = new ListView[1];
        int[] at = {-1};
        assertTrue(name, host.waitFor(3000, () -> {
            list[0] = main.findViewById(R.id.list_view);
            for (int i = 0; list[0] != null && i < list[0].getCount(); i++) {
                if (name.equals(((Device) list[0].getItemAtPosition(i)).getName())) at[0] = i;
            }
            // Waits until the item is found and its row view is attached, because the click below
            // needs that view.
            return at[0] >= 0 && list[0].getChildAt(at[0]) != null;
        }));
        list[0].performItemClick(list[0].getChildAt(at[0]), at[0], at[0]);
        // Starts the activity MainActivity asked for through start(), so tearDown ends it.
        return start(DeviceClockingActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Clicks v and starts the screen the app asked for. */
    private <T extends Activity> T open(View v, Class<T> type) {
        click(v);
        // Takes the next intent recorded on MainActivity's shadow and fails if it is for a
        // different activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = start(type, next);
        // Gives the new screen 300 ms of host time to load its data before it is checked.
        host.run(300);
        return screen;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity all the way to resumed and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Inserted at the front so that tearDown ends the newest screens first.
        screens.add(0, c);
        return c.get();
    }

    private void click(View v) {
        v.performClick();
        // 50 ms lets work posted by the click run before the next step.
        host.run(50);
    }

    /** A slow finger drag by (dx, dy) pixels that stops before lifting, so the picker snaps without a fling. */
    private void drag(View v, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 50 ms apart, each covering a tenth of the distance. For dy = -120 each move is
        // 12 px up.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        // Holds at the end point 400 ms after the last move, so the lift carries no speed.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
