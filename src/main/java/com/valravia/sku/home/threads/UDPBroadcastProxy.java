/*
 * Forwards each ISearchDevice call to a UDPBroadcastImpl made for the given panel type and thread
 * name. That implementation registers on EventBus as soon as this proxy is built.
 */
package com.valravia.sku.home.threads;

import com.valravia.sku.home.threads.impls.UDPBroadcastImpl;
import com.valravia.sku.wifi.udp.ISearchDevice;

import java.io.IOException;

public final class UDPBroadcastProxy implements ISearchDevice {
    private ISearchDevice udpBroadcast;

    public UDPBroadcastProxy(int panelType, String threadName) {
        udpBroadcast = new UDPBroadcastImpl(panelType, threadName);
    }

    @Override
    public void sendBroadcast() throws IOException, InterruptedException {
        udpBroadcast.sendBroadcast();
    }

    @Override
    public void showExtendingPanel(String mac) throws IOException {
        udpBroadcast.showExtendingPanel(mac);
    }
}
