/*
 * Runs one device search on its own named thread: the constructor builds a UDPBroadcastProxy for
 * the panel type and name, and run() calls its sendBroadcast, only printing any failure.
 */
package com.valravia.sku.home.threads;

import com.valravia.sku.wifi.udp.ISearchDevice;

import java.io.IOException;

public final class UDPBroadcastThread extends Thread {
    private ISearchDevice proxy;

    public UDPBroadcastThread(int panelType, String threadName) {
        super(threadName);
        proxy = new UDPBroadcastProxy(panelType, threadName);
    }

    @Override
    public void run() {
        super.run();
        try {
            proxy.sendBroadcast();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
