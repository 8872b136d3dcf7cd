/*
 * Runs one blocking UDP receive loop under the given thread name, which a stop event must match to
 * end it.
 */
package com.valravia.sku.home.threads;

import com.valravia.sku.wifi.udp.IReceiveDevice;

import java.io.IOException;

public final class UDPSingleCastThread extends Thread {
    private IReceiveDevice proxy;

    public UDPSingleCastThread(String threadName, int panelType) {
        super(threadName);
        proxy = new UDPSingleCastProxy(panelType, threadName);
    }

    @Override
    public void run() {
        super.run();
        try {
            // An IOException from the loop ends the thread after printing its stack trace.
            proxy.receiveSingleCast();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
