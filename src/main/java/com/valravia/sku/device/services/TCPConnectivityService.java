/*
 * Android service that sits between the UI and the TCP connection threads and talks to both over
 * EventBus. Each start command launches a TCPConnectivityThread for the IP passed in the intent
 * and can also schedule IR search tasks on a private pool. The command methods turn their
 * arguments into datagram bytes through DatagramUtil or DatagramToolsKt and post them as a
 * ControlDeviceEvent addressed by IP. Replies come back as TCPExecutionEvent to onTCPExecuted on
 * the main thread, which checks the error code, decodes the reply by its type and posts a more
 * specific event. The bus is registered in onCreate and unregistered in onDestroy, and onDestroy
 * also shuts the search pool down.
 */
package com.valravia.sku.device.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;
import android.widget.Toast;

import com.valravia.sku.device.events.CloseSocketEvent;
import com.valravia.sku.device.events.ControlDeviceEvent;
import com.valravia.sku.device.events.DeviceStateChangedEvent;
import com.valravia.sku.device.events.TCPExecutionEvent;
import com.valravia.sku.device.events.VoiceCommandEvent;
import com.valravia.sku.device.threads.TCPConnectivityThread;
import com.valravia.sku.entity.Device;
import com.valravia.sku.ir.factory.IrThreadFactory;
import com.valravia.sku.ir.task.IrConfigurationSearchTask;
import com.valravia.sku.ir.task.IrOnlineSearchTask;
import com.valravia.sku.setting.bean.SearchExtendingPanelBoundResp;
import com.valravia.sku.setting.event.BindOrUnbindExtendingPanelSucEvent;
import com.valravia.sku.setting.event.KeyFunctionRespEvent;
import com.valravia.sku.setting.event.LaunchedCurtainTeleControlPairEvent;
import com.valravia.sku.setting.event.SearchExtendingPanelBoundEvent;
import com.valravia.sku.setting.event.UpgradingFirmwareEvent;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.ErrorCodes;
import com.valravia.sku.wifi.beans.TCPDeviceResp;
import com.valravia.sku.wifi.util.ByteUtil;
import com.valravia.sku.wifi.util.DatagramToolsKt;
import com.valravia.sku.wifi.util.DatagramUtil;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_IR;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_MAIN;
import static com.valravia.sku.wifi.ConstantKt.CMD_BIND_UNBIND_EXTENDING_PANEL;
import static com.valravia.sku.wifi.ConstantKt.CMD_BIND_UNBIND_EXTENDING_PANEL_EXPLICITLY;
import static com.valravia.sku.wifi.ConstantKt.CMD_DEVICE_FIRMWARE_UPGRADE;
import static com.valravia.sku.wifi.ConstantKt.CMD_LAUNCH_CURTAIN_TELECONTROL_PAIR;
import static com.valravia.sku.wifi.ConstantKt.CMD_SEARCH_EXTENDING_PANEL_BOUND_INFO;
import static com.valravia.sku.wifi.ConstantKt.CMD_SET_PANEL_KEY_FUNCTION;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class TCPConnectivityService extends Service implements ITCPConnectivityService,
                                                                // 通用配置服务
                                                                ITCPDeviceSettingService,
                                                                // 延时控制服务
                                                                ITCPDeviceDelayService,
                                                                // 定时, 延时以外的数据配置服务
                                                                ITCPDeviceTimeService,
                                                                // 语音指令配置
                                                                ITCPVoiceCommandService
                                                                {

    public class TCPConnectivityServiceBinder extends Binder {
        /**
         * Lets a bound client call the service's command methods directly.
         */
        public TCPConnectivityService getService() {
            return TCPConnectivityService.this;
        }
    }

    /**
     * Required extra: onStartCommand throws if it is missing or empty.
     */
    public static final String KEY_TCP_SERVER_IP = "key_tcp_server_ip";

    /**
     * Optional extra that defaults to PANEL_TYPE_MAIN; only PANEL_TYPE_IR can enable the IR
     * searches.
     */
    public static final String KEY_TCP_SERVER_PANEL_TYPE = "key_tcp_server_panel_type";

    /**
     * Optional extra that defaults to false.
     */
    public static final String KEY_LAUNCH_IR_CONFIG_SEARCH = "key_launch_ir_configuration_search";

    private EventBus eventBus;
    // 设备配置搜索线程池
    private ScheduledThreadPoolExecutor irConfigurationSearchExecutor = new ScheduledThreadPoolExecutor(5, new IrThreadFactory());

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is handed out for each bind, and each one returns this same service.
        return new TCPConnectivityServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String tcpServerIp = intent.getStringExtra(KEY_TCP_SERVER_IP);
        int panelType = intent.getIntExtra(KEY_TCP_SERVER_PANEL_TYPE, PANEL_TYPE_MAIN);
        boolean launchIrSearch = intent.getBooleanExtra(KEY_LAUNCH_IR_CONFIG_SEARCH, false);
        // The check runs before any thread starts, so a bad intent starts nothing and the
        // exception surfaces from the start call.
        if (tcpServerIp == null || tcpServerIp.length() == 0) {
            throw new IllegalArgumentException("The TCP server IP mustn't be null or empty");
        }
        // A new thread is started on every start command, even when the IP repeats; this service
        // keeps no list of running threads.
        new TCPConnectivityThread(tcpServerIp, panelType).start();
        // Both the flag and the IR panel type are required.
        if (launchIrSearch && panelType == PANEL_TYPE_IR) {
            // The configuration search first runs after 1 s and then every 500 ms until the pool
            // shuts down; the online search runs once after 2 s.
            irConfigurationSearchExecutor.scheduleAtFixedRate(new IrConfigurationSearchTask(tcpServerIp), 1000, 500, TimeUnit.MILLISECONDS);
            irConfigurationSearchExecutor.schedule(new IrOnlineSearchTask(tcpServerIp), 2, TimeUnit.SECONDS);
        }
        // The system will not recreate the service after a kill unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice, so the check makes a repeated
        // onCreate harmless.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        // 退出设备配置搜索线程池
        irConfigurationSearchExecutor.shutdown();
    }

    /**
     * MAIN thread mode lets the toasts below run directly, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTCPExecuted(TCPExecutionEvent event) {
        if (event == null) {
            return;
        }
        final String ip = event.getIp();
        final TCPDeviceResp resp = event.getResp();
        // Only error code 0 is success; any other code shows a toast, and the reply is dropped
        // without posting an event.
        boolean success = resp.getErrorCode() == 0;
        if (!success) {
            ErrorCodes.showErrorToast(TCPConnectivityService.this, resp.getErrorCode());
            return;
        }
        switch (resp.getRespType()) {
            // 通道开闭延时
            case Constants.CMD_ALL_OPEN_DELAY_CONFIG : {
                // Subscribers get a Device with only the IP and the delays set.
                Device device = new Device();
                byte[] data = resp.obtainAllOpenDelayConfig();
                if (data == null) {
                    return;
                }
                // Delays are unsigned bytes, so a raw delay of 200 stays 200.
                int[] delays = new int[data.length];
                // Masking with 0xff reads a raw byte of -56 as 200 rather than a negative delay.
                for (int i = 0;i < data.length; i++) {
                    delays[i] = data[i] & 0xff;
                }
                device.setIp(ip);
                device.setChannelOpenDelay(delays);
                EventBus.getDefault()
                        .post(new DeviceStateChangedEvent(resp.getRespType(), device));
                break;
            }
            case Constants.CMD_ALL_CLOSE_DELAY_CONFIG : {
                Device device = new Device();
                byte[] data = resp.obtainAllCloseDelayConfig();
                if (data == null) {
                    return;
                }
                // Unsigned like the open delays.
                int[] delays = new int[data.length];
                for (int i = 0;i < data.length; i++) {
                    delays[i] = data[i] & 0xff;
                }
                device.setIp(ip);
                device.setChannelCloseDelay(delays);
                EventBus.getDefault()
                        .post(new DeviceStateChangedEvent(resp.getRespType(), device));
                break;
            }
            // 语音指令回包
            case Constants.CMD_CONFIGURE_THING_VOICE_COMMAND:{
                // The voice command bytes are posted as they are, with no null check, unlike the
                // delay replies.
                byte[] data = resp.obtainVoiceCommand();
                eventBus.post(new VoiceCommandEvent(ip, data));
                break;
            }
            // 已绑定扩展面板搜索回包
            case CMD_SEARCH_EXTENDING_PANEL_BOUND_INFO:{
                try{
                    // Only IllegalArgumentException from parsing is caught; in that case a toast
                    // is shown and no search event is posted.
                    SearchExtendingPanelBoundResp searchExtendingPanelBoundResp = new SearchExtendingPanelBoundResp(resp.getData());
                    EventBus.getDefault().post(new SearchExtendingPanelBoundEvent(searchExtendingPanelBoundResp));
                }catch (IllegalArgumentException e){
                    Toast.makeText(TCPConnectivityService.this, "数据出错啦！请稍后重试.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case CMD_SET_PANEL_KEY_FUNCTION: {
                // 扩展面板动态配置回包
                byte[] data = resp.obtainKeyFunctionConfiguredResp();
                // A reply that is not exactly two bytes is dropped silently; otherwise the first
                // and second bytes are passed to the event in that order.
                if (data == null || data.length != 2) {
                    return;
                }
                EventBus.getDefault()
                        .post(new KeyFunctionRespEvent(ip, data[0], data[1]));
                break;
            }
            case CMD_LAUNCH_CURTAIN_TELECONTROL_PAIR: {
                // 通知窗帘遥控匹配已启动
                EventBus.getDefault()
                        .post(new LaunchedCurtainTeleControlPairEvent());
                break;
            }
            // Both bind commands post the same event, which carries no IP.
            case CMD_BIND_UNBIND_EXTENDING_PANEL :
            case CMD_BIND_UNBIND_EXTENDING_PANEL_EXPLICITLY : {
                // 绑定或取消绑定扩展面板回包
                EventBus.getDefault()
                        .post(new BindOrUnbindExtendingPanelSucEvent());
                break;
            }
            case CMD_DEVICE_FIRMWARE_UPGRADE : {
                // 更新扩展面板固件成功回包
                EventBus.getDefault()
                        .post(new UpgradingFirmwareEvent(ip));
                break;
            }
            // Other reply types are ignored here.
            default:
                break;
        }
    }

    @Override
    public void close(String ip) {
        // Closing is only requested through an event; this method never touches a socket itself.
        EventBus.getDefault().post(new CloseSocketEvent(ip));
    }

    @Override
    public void obtainIPAndMaskAndGateway(String ip) {
    }

    @Override
    public void modifyDeviceName(String name, String ip) {
        // Like every command method below, this only builds the datagram and posts it with the
        // target IP; any reply arrives later through onTCPExecuted.
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.modifyDeviceName(name), ip));
    }

    @Override
    public void switchBackgroundLamp(boolean opened, String ip) {
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.keyBackgroundLampSwitchConfig(opened), ip));
    }

    @Override
    public void configureVoiceSwitch(boolean opened, String ip) {
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.voiceSwitchConfig(opened), ip));
    }

    @Override
    public void configureVoiceRespSwitch(boolean opened, String ip) {
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.voiceAnswerSwitchConfig(opened), ip));
    }

    @Override
    public void changeKeyBackgroundLampColor(byte keyId, byte colorId, String ip) {
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.keyBackgroundLightColorConfig(keyId, colorId), ip));
    }

    @Override
    public void changeKeyBackgroundLampEffect(byte effect, String ip) {
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.keyEffectConfig(effect), ip));
    }

    @Override
    public void configureDeviceOpenDelay(byte[] delays, String ip) {
        // The full array is sent, with its length as the count: four delays give a count of 4. The
        // boolean picks open (true) or close (false).
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.allOpenOrCloseDelayConfig(true, delays, delays.length), ip));
    }

    @Override
    public void configureDeviceCloseDelay(byte[] delays, String ip) {
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.allOpenOrCloseDelayConfig(false, delays, delays.length), ip));
    }

    @Override
    public void configureDeviceTime(boolean sun,
                                    boolean mon,
                                    boolean tue,
                                    boolean wed,
                                    boolean thu,
                                    boolean fri,
                                    boolean sat,
                                    int startHour,
                                    int startMin,
                                    int endHour,
                                    int endMin,
                                    String ip) {
        // The day flags and start and end times are passed through unchecked, so range checks are
        // up to the caller or the datagram builder.
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.voiceSwitchTimingConfig(sun,
                                                             mon,
                                                             tue,
                                                             wed,
                                                             thu,
                                                             fri,
                                                             sat,
                                                             startHour,
                                                             startMin,
                                                             endHour,
                                                             endMin), ip));
    }

    @Override
    public void configureChannelState(int channelIndex, boolean opened, String ip) {
        EventBus.getDefault()
                .post(new ControlDeviceEvent(
                        DatagramUtil.ctrlChannelState(channelIndex, opened), ip));
    }

    @Override
    public void configureVoiceCommand(List<? extends Pair<Byte, Byte>> data, String ip) {
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramUtil.voiceCommandConfig(data), ip));
    }

    @Override
    public void configureAllChannelState(List<kotlin.Pair<Byte, Byte>> args, String ip) {
        // Android pairs are built from the Kotlin pairs because ctrlChannelState takes
        // android.util.Pair; 5 is only the starting capacity, and the input order is kept.
        List<Pair<Byte, Byte>> states = new ArrayList<>(5);
        for(kotlin.Pair<Byte, Byte> arg : args){
            states.add(Pair.create(arg.getFirst(), arg.getSecond()));
        }
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramUtil.ctrlChannelState(states), ip));
    }

    @Override
    public void openCurtain(String ip, byte curtainId) {
        // Open, close, stop and pairing all address one curtain by its id byte through
        // DatagramToolsKt.
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramToolsKt.openCurtain(curtainId), ip));
    }

    @Override
    public void closeCurtain(String ip, byte curtainId) {
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramToolsKt.closeCurtain(curtainId), ip));
    }

    @Override
    public void stopCurtain(String ip, byte curtainId) {
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramToolsKt.stopCurtain(curtainId), ip));
    }

    @Override
    public void launchCurtainTelecontrolPair(String ip, byte curtainId) {
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramToolsKt.launchCurtainTelecontrolPair(curtainId), ip));
    }

    @Override
    public void launchBindExtendingPanel(String ip, String extendPanelBoundMacAddress) {
        // The MAC string is turned into bytes by ByteUtil.toMacAddress before the bind datagram is
        // built.
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramToolsKt.mainPanelBindExtendingPanel(ByteUtil.toMacAddress(extendPanelBoundMacAddress)), ip));
    }

    @Override
    public void launchUnbindExtendingPanel(String ip, String extendPanelBoundMacAddress) {
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramToolsKt.mainPanelUnbindExtendingPanel(ByteUtil.toMacAddress(extendPanelBoundMacAddress)), ip));
    }

    @Override
    public void configureKeyFunction(String ip, byte function, byte keyIndex) {
        // setPanelKeyFunction takes the key index first and the function second, the reverse of
        // this method's own parameter order.
        EventBus.getDefault().post(new ControlDeviceEvent(DatagramToolsKt.setPanelKeyFunction(keyIndex, function), ip));
    }

}
