/*
 * Listens for UDP replies from panels and turns valid frames into discovery events.
 * receiveSingleCast binds a reusable socket to a port chosen by panel type. It then blocks on
 * receive in a loop, skipping the echo of the scan command and posting every other datagram as a
 * UDPSingleCastReceiveEvent. The same instance subscribes to that event in BACKGROUND mode, so
 * frame parsing runs off the receiving thread. Main-panel frames become a Device, while extending
 * and IR frames become an ExtendingPanel. A matching StopUDPReceiveEvent ends the loop, which then
 * closes the socket and unregisters.
 */
package com.valravia.sku.home.threads.impls;

import android.support.v4.util.Pair;

import com.valravia.sku.bean.ExtendingPanel;
import com.valravia.sku.entity.Device;
import com.valravia.sku.network.utils.NetworkUtil;
import com.valravia.sku.util.ValraviaLog;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.udp.IReceiveDevice;
import com.valravia.sku.wifi.udp.events.ExtendingPanelDiscoveredEvent;
import com.valravia.sku.wifi.udp.events.IrDiscoveredEvent;
import com.valravia.sku.wifi.udp.events.MainPanelDiscoveredEvent;
import com.valravia.sku.wifi.udp.events.StopUDPReceiveEvent;
import com.valravia.sku.wifi.udp.events.UDPSingleCastReceiveEvent;
import com.valravia.sku.wifi.util.ByteUtil;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_EXTEND;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_IR;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_MAIN;
import static com.valravia.sku.wifi.ConstantKt.BROADCAST_UDP_SEND_RECEIVE_PORT_OF_EXTENDING_PANEL;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class UDPSingleCastImpl implements IReceiveDevice {

    /**
     * Checked only after receive returns, and no socket timeout is set, so a stop takes effect
     * when the next datagram arrives.
     */
    private volatile boolean flagStopReceive = false;
    private String threadName;
    private int panelType;
    private EventBus eventBus = EventBus.getDefault();

    public UDPSingleCastImpl(int panelType, String threadName) {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        this.panelType = panelType;
        this.threadName = threadName;
    }

    @Override
    public void receiveSingleCast() throws IOException {
        // 根据面板的类型，设置接收端口
        int port;
        // Main panels use Constants.BROADCAST_UDP_RECEIVE_PORT. Extending and IR panels share the
        // extending-panel port.
        if (panelType == PANEL_TYPE_MAIN) {
            port = Constants.BROADCAST_UDP_RECEIVE_PORT;
        } else {
            port = BROADCAST_UDP_SEND_RECEIVE_PORT_OF_EXTENDING_PANEL;
        }
        DatagramSocket datagramSocket = new DatagramSocket(null);
        datagramSocket.setReuseAddress(true);
        Pair<String, String> pair = NetworkUtil.obtainUniqueIPv4BroadcastAddressAndIPv4Address();
        // With no IPv4 address pair there is nothing to bind to, so the method releases everything
        // and returns before the try block.
        if (pair == null) {
            datagramSocket.close();
            unregisterEventBus();
            return;
        }
        // IR receivers bind to the wildcard address. The others bind to pair.first, the same value
        // UDPBroadcastImpl broadcasts to.
        if (panelType == PANEL_TYPE_IR) {
            datagramSocket.bind(new InetSocketAddress(port));
        } else {
            datagramSocket.bind(new InetSocketAddress(pair.first, port));
        }

        try {
            while (!flagStopReceive) {
                // A fresh array per packet is needed because the packet is handed to a background
                // subscriber. Reusing one array would let the next receive overwrite bytes still
                // being parsed.
                byte[] buffer = new byte[250];
                final DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                datagramSocket.receive(datagramPacket);
                // 通过判断第二个字节的信息之后，过滤信息
                if (buffer[1] == 0x05) {
                    continue; // 跳过自己发出的扫描命令
                }
                ValraviaLog.printUDPResponseLog(buffer);
                // Delivered to every registered receiver's onUDPSingleCastReceiveEvent, with
                // panelType choosing the parser.
                EventBus.getDefault()
                        .post(new UDPSingleCastReceiveEvent(datagramPacket, panelType));
            }
        } finally {
            datagramSocket.close();
            unregisterEventBus();
        }
    }

    /**
     * Checks registration first so both exit paths can call it.
     */
    private void unregisterEventBus() {
        if (eventBus != null && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStopReceive(StopUDPReceiveEvent event) {
        // Requires both thread name and panel type to match, so only the receiver started with
        // that pair stops.
        if (event.getThreadName()
                 .equals(threadName) && event.getPanelType() == panelType) {
            this.flagStopReceive = true;
        }
    }

    /**
     * 在后台线程中处理UDP单播接收事件
     *
     * @param event 接收事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUDPSingleCastReceiveEvent(UDPSingleCastReceiveEvent event) {
        // Panel types other than main, extend and IR are ignored.
        switch (event.getPanelType()) {
            case PANEL_TYPE_MAIN:
                onUDPSingleCastReceived(event);
                break;
            case PANEL_TYPE_EXTEND:
            case PANEL_TYPE_IR:
                onExtendingPanelReceived(event);
                break;
        }
    }

    /**
     * Expects a frame that starts with 0x7D and whose second byte is the payload length plus 5.
     * The payload starts at index 7, followed by one CRC byte over all earlier bytes. Example:
     * second byte 0x08 gives a 3-byte payload at indices 7 to 9 and the CRC at index 10, so at
     * least 11 bytes must arrive.
     */
    private void onExtendingPanelReceived(UDPSingleCastReceiveEvent event) {
        if (event == null) {
            return;
        }
        if (event.getPanelType() != PANEL_TYPE_EXTEND &&
            event.getPanelType() != PANEL_TYPE_IR) {
            return;
        }
        DatagramPacket packet = event.getPacket();
        String hostAddress = packet.getAddress()
                                   .getHostAddress();
        byte[] buffer = packet.getData();
        int dataLength = packet.getLength();

        if (dataLength == 0) {
            return;
        }
        if (buffer[0] != 0x7D) {
            return;
        }
        if (dataLength < 2) {
            return;
        }
        // buffer[1] is a signed byte, so values of 0x80 and above, like values below 5, give a
        // negative length and the frame is rejected.
        int lengthOfPayload = buffer[1] - 0x05; // 有效负载的长度
        if (lengthOfPayload < 0) {
            return;
        }
        if (dataLength < (7 + lengthOfPayload + 1)) {
            return;
        }
        int CRCIndex = 7 + lengthOfPayload;
        byte crc = buffer[CRCIndex];
        // The CRC covers bytes 0 to CRCIndex-1, i.e. the header and the payload.
        byte crcFromBuffer = ByteUtil.CRC(Arrays.copyOfRange(buffer, 0, CRCIndex));
        if (crc != crcFromBuffer) {
            return;
        }
        byte[] payload = new byte[lengthOfPayload];
        System.arraycopy(buffer, 7, payload, 0, lengthOfPayload);
        ExtendingPanel extendingPanel = new ExtendingPanel(payload);
        // The IP comes from the packet's sender address, not from the payload.
        extendingPanel.setIp(hostAddress);
        if (extendingPanel.isIR()) {
            EventBus.getDefault()
                    .post(new IrDiscoveredEvent(extendingPanel));
        } else {
            EventBus.getDefault()
                    .post(new ExtendingPanelDiscoveredEvent(extendingPanel));
        }
    }

    /**
     * Reads the second byte unsigned as the count of bytes after the first three, so the frame is
     * that value plus 3 and ends with a CRC byte over everything before it. Example: second byte
     * 20 gives a 23-byte frame with the CRC at index 22 and payload bytes 7 to 21. A value of 5 is
     * the scan command itself.
     */
    private void onUDPSingleCastReceived(UDPSingleCastReceiveEvent event) {
        if (event == null) {
            throw new NullPointerException("The event that UDP single cast received is null");
        }
        if (event.getPanelType() != PANEL_TYPE_MAIN) {
            // 不是主控的面板收到了不要的消息
            return;
        }
        DatagramPacket datagramPacket = event.getPacket();
        if (datagramPacket == null) {
            throw new NullPointerException("The package that UDP single cast received is null");
        }
        // 数据从0开始
        byte[] buffer = datagramPacket.getData();
        // 过滤第一波
        int lengthOfTail = buffer[1] & 0xff;
        int totalLength = lengthOfTail + 3;

        if (lengthOfTail == 5) {
            // 探测到的是自己发的扫描命令
            return;
        }
        // Rejects frames too short to hold a payload, or claiming more bytes than were received.
        if (lengthOfTail < 5 || totalLength > datagramPacket.getLength()) {
            return;
        }
        int CRCIndex = (totalLength - 1);
        int crcFromBuffer = buffer[CRCIndex];
        int crcCalculatedAfterwards = ByteUtil.CRC(Arrays.copyOfRange(buffer, 0, CRCIndex));
        if (crcFromBuffer != crcCalculatedAfterwards) {
            return;
        }
        // 7D 00 0E 04 90 97 36 0C 19 79 55 02 06 02 01
        // 01 00 00 03 00 00 FF 00 0F 32 C9 7E
        // 这里根据命令的长度减去查询码(param+panelId)，
        int lengthOfPayload = lengthOfTail - 4;
        // 针对面板命令，应该从第七位开始有数据
        int startIndex = 7;
        // copyOfRange's end is exclusive, so this takes lengthOfTail-5 bytes, from index 7 up to
        // the byte just before the CRC.
        byte[] payload = Arrays.copyOfRange(buffer, startIndex, startIndex + lengthOfPayload - 1);
        Device device = new Device(payload);
        // Devices failing isCurtainCountMatchPanelKeyFunctions are dropped without any event.
        if (device.isCurtainCountMatchPanelKeyFunctions()) {
            EventBus.getDefault()
                    .post(new MainPanelDiscoveredEvent(device));
        }

    }
}
