/*
 * Opens one TCP connection to a panel at a given IP and sends that panel's control commands, taken
 * from the default EventBus. The constructor registers on the bus. run() connects on a port chosen
 * by panel type, stores the output stream, and starts a TCPReadInputStreamThread on the same
 * socket. For main panels it also starts a heartbeat sender and a check task that shares the
 * HeartbeatInfo updated by onHeartbeatReceived. Every handler ignores events for other IPs. Write
 * failures and offline events cancel the timer, leave the bus and close the socket.
 */
package com.valravia.sku.device.threads;

import com.valravia.sku.device.events.CloseSocketEvent;
import com.valravia.sku.device.events.ControlDeviceEvent;
import com.valravia.sku.ir.event.IrOfflineEvent;
import com.valravia.sku.util.ValraviaLog;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.bean.HeartbeatInfo;
import com.valravia.sku.wifi.events.HeartbeatReceivedEvent;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import com.valravia.sku.wifi.task.HeartbeatCheckTask;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_IR;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_MAIN;
import static com.valravia.sku.wifi.ConstantKt.TCP_CTRL_IR_PORT;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class TCPConnectivityThread extends Thread {
    @SuppressWarnings("unused")
    private static final String TAG = "TCPConnectivityThread";
    private OutputStream outputStream;
    private Socket client;
    /**
     * Named after the IP, and its thread exists from construction even when no task is scheduled,
     * so the failure and offline paths cancel it to let that thread end.
     */
    private Timer heartbeatTimer;
    /**
     * Holds INVALID_TIMESTAMP until the first heartbeat reply; HeartbeatCheckTask reads it on the
     * timer thread while onHeartbeatReceived updates it on the main thread.
     */
    private HeartbeatInfo heartbeatInfo;
    private String ip;
    /**
     * Picks the port in run() and whether heartbeats run at all: only PANEL_TYPE_MAIN gets the
     * sender and the check task.
     */
    private int panelType;
    private EventBus eventBus;

    public TCPConnectivityThread(String ip, int panelType) {
        this.heartbeatTimer = new Timer(ip);
        this.heartbeatInfo = new HeartbeatInfo(ip, HeartbeatInfo.INVALID_TIMESTAMP);
        this.ip = ip;
        this.panelType = panelType;
        this.eventBus = EventBus.getDefault();
        // Registration happens before start(), so events can arrive while outputStream is still
        // null; it is only set once connect succeeds in run(), and onCtrlDevice waits for that.
        if (!eventBus.isRegistered(this)) eventBus.register(this);
    }

    @Override
    public void run() {
        super.run();
        client = new Socket();
        try {
            client.setSoTimeout(0);// 阻塞模式
            client.setTcpNoDelay(false);//开启Nagle算法
            client.setTrafficClass(0x14);//高可靠性、低延迟
            client.setKeepAlive(true);//开启保持活动状态的套接字
            // 面板类型4098使用端口9099，其余使用18112
            int port = (this.panelType == PANEL_TYPE_IR) ? TCP_CTRL_IR_PORT : Constants.TCP_CONTROL_PORT;
            // Blocks this thread for at most TCP_TIMEOUT_IN_MILLIS; a refusal or timeout goes to a
            // catch below with outputStream never set.
            client.connect(new InetSocketAddress(ip, port),Constants.TCP_TIMEOUT_IN_MILLIS);
            this.outputStream = client.getOutputStream();
            new TCPReadInputStreamThread(client, ip, panelType).start();
            if (this.panelType == PANEL_TYPE_MAIN) {
                new Thread(new SendHeartbeatRunnable(client)).start();
                // First check runs 10 s after connecting, then every 10 s.
                heartbeatTimer.scheduleAtFixedRate(new HeartbeatCheckTask(heartbeatInfo), 10000L, 10000L);
            }
        } catch (SocketException e) {
            // SocketException is a subtype of IOException, so errors from the socket options or
            // connect end here and other I/O errors, such as a connect timeout, in the next catch;
            // both close the socket, leave the bus so no command reaches this dead connection, and
            // stop the timer thread.
            if (!client.isClosed()) {
                try {
                    client.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            unregister();
            heartbeatTimer.cancel();
        } catch (IOException e) {
            if (!client.isClosed()) {
                try {
                    client.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            unregister();
            heartbeatTimer.cancel();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCtrlDevice(ControlDeviceEvent ctrlDeviceEvent) {
        if (isNotThisIP(ctrlDeviceEvent.getIp())) return;
        byte[] data = ctrlDeviceEvent.getData();
        ValraviaLog.printTCPCtrlCommandLog(data);
        try {
            // Runs on a bus background thread, concurrently with the reader. run() ends as soon as
            // connect has succeeded or failed, so joining it waits for outputStream.
            join();
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // A failed write leaves the connection unusable, so closing the socket also makes the
            // reader's blocked read throw.
            if (client != null && !client.isClosed()) {
                try {
                    //关闭socket并唤醒阻塞在socket上的线程
                    client.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            heartbeatTimer.cancel();
            unregister();
            this.killMe();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCloseSocket(CloseSocketEvent closeSocketEvent){
        if (isNotThisIP(closeSocketEvent.getIp())) return;
        try {
            // Only closes the socket; the timer and bus registration stay. For a main panel the
            // reader's read then throws and it posts MainPanelOfflineEvent, whose handler below
            // completes the teardown.
            client.close();
            //关闭socket时outputStream也一并关闭
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartbeatReceived(HeartbeatReceivedEvent receivedEvent) {
        //接收到心跳PING包的响应
        if (ip.equals(receivedEvent.getIp())) {
            // The reader posts this time in milliseconds when it sees a heartbeat reply.
            heartbeatInfo.setLastReceiveTimestamp(receivedEvent.getReceiveTimestamp());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOffline(MainPanelOfflineEvent offlineEvent) {
        if (isNotThisIP(offlineEvent.getIp())) return;
        // The reader posts MainPanelOfflineEvent when its read fails on a main panel, so a dropped
        // connection ends up here.
        heartbeatTimer.cancel();
        unregister();
        this.killMe();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOffline(IrOfflineEvent offlineEvent) {
        if (isNotThisIP(offlineEvent.getIp())) return;
        heartbeatTimer.cancel();
        unregister();
        this.killMe();
    }

    private void unregister() {
        // Guarded so that repeated teardowns, such as a failed write followed by an offline event,
        // unregister only once.
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
    }

    private boolean isNotThisIP(String ip) {
        return !ip.equals(this.ip);
    }

    /**
     * Closes the socket, which ends the reader's blocking read and the heartbeat sender's next
     * write. The throw then leaves the calling handler, so callers unregister and cancel first.
     */
    private void killMe() {//抛出异常kill自己
        try {
            if (client != null) client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new NullPointerException();
    }
}
