/*
 * Repeatedly broadcasts a panel-scan datagram on the local IPv4 network until told to stop, and
 * can send a show-extending-panel command over the same socket. The instance registers on the
 * default EventBus when built. sendBroadcast binds a reusable broadcast socket to a port chosen by
 * panel type and connects it to the broadcast address. It then sends one scan packet every 500 ms,
 * posting a UDPBroadcastSentEvent after each. A matching StopUDPBroadcastEvent sets a volatile
 * flag that ends the loop; the socket is then closed and the instance unregistered.
 */
package com.valravia.sku.home.threads.impls;

import android.support.v4.util.Pair;

import com.valravia.sku.home.events.StopUDPBroadcastEvent;
import com.valravia.sku.network.utils.NetworkUtil;
import com.valravia.sku.setting.event.ExtendingPanelShowsMeEvent;
import com.valravia.sku.util.ValraviaLog;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.udp.ISearchDevice;
import com.valravia.sku.wifi.udp.events.UDPBroadcastSentEvent;
import com.valravia.sku.wifi.util.DatagramToolsKt;
import com.valravia.sku.wifi.util.DatagramUtil;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_MAIN;
import static com.valravia.sku.wifi.ConstantKt.BROADCAST_UDP_SEND_RECEIVE_PORT_OF_EXTENDING_PANEL;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class UDPBroadcastImpl implements ISearchDevice {

    private String threadName;
    private int panelType;
    private DatagramSocket datagramSocket;
    private EventBus eventBus;
    /**
     * Written on the EventBus posting thread and read by the sending loop, hence volatile. The
     * loop notices it within one 500 ms sleep.
     */
    private volatile boolean flagStopBroadcast = false;

    public UDPBroadcastImpl(int panelType, String threadName) {
        this.threadName = threadName;
        this.panelType = panelType;
        this.eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void sendBroadcast() throws IOException, InterruptedException {
        int port;
        // Main panels use Constants.BROADCAST_UDP_SEND_PORT. Every other panel type shares the
        // extending-panel port.
        if (panelType == PANEL_TYPE_MAIN) {
            port = Constants.BROADCAST_UDP_SEND_PORT;
        } else {
            port = BROADCAST_UDP_SEND_RECEIVE_PORT_OF_EXTENDING_PANEL;
        }
        // 防止提前已经有别的socket绑定到该端口上
        this.datagramSocket = new DatagramSocket(null);
        // Address reuse must be set before bind, which is why the socket is created unbound.
        this.datagramSocket.setReuseAddress(true);
        this.datagramSocket.setBroadcast(true);
        this.datagramSocket.bind(new InetSocketAddress(port));
        Pair<String, String> pair = NetworkUtil.obtainUniqueIPv4BroadcastAddressAndIPv4Address();
        // These early exits sit before the try block, so they close the socket and unregister
        // themselves.
        if (pair == null) {
            this.datagramSocket.close();
            this.eventBus.unregister(this);
            return;
        }
        String broadcastAddress = pair.first;
        if (broadcastAddress == null) {
            this.datagramSocket.close();
            this.eventBus.unregister(this);
            return;
        }
        // Connecting fixes the destination, so packets built without an address go straight to the
        // broadcast address and port.
        this.datagramSocket.connect(new InetSocketAddress(broadcastAddress, port));
        try {
            while (!this.flagStopBroadcast) {
                byte[] buffer = DatagramUtil.scanPanel();
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ValraviaLog.printUDPCommandLog(buffer);
                this.datagramSocket.send(packet);
                this.eventBus.post(new UDPBroadcastSentEvent(System.currentTimeMillis()));
                // An interrupt during the sleep throws InterruptedException out of sendBroadcast.
                // The finally block still closes the socket and unregisters.
                Thread.sleep(500);
            }
        } finally {
            this.datagramSocket.close();
            this.eventBus.unregister(this);
        }

    }

    @Override
    public void showExtendingPanel(String mac) throws IOException {
        byte[] buffer = DatagramToolsKt.showExtendingPanel(mac);
        ValraviaLog.printUDPCommandLog(buffer);
        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
        this.datagramSocket.send(datagramPacket);
    }

    /**
     * POSTING mode runs this on the thread that posted the event, not on the broadcast thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onShowExtendingPanel(ExtendingPanelShowsMeEvent event) {
        try {
            this.showExtendingPanel(event.getMac());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUDPBroadcastStopped(StopUDPBroadcastEvent event) {
        if (this.panelType == event.getPanelType() && event.getThreadName()
                                                           .equals(this.threadName)) {
            this.flagStopBroadcast = true;
        }
    }

}
