/*
 * Forwards receiveSingleCast to a UDPSingleCastImpl built in the constructor, which registers on
 * EventBus at construction.
 */
package com.valravia.sku.home.threads;

import com.valravia.sku.home.threads.impls.UDPSingleCastImpl;
import com.valravia.sku.wifi.udp.IReceiveDevice;

import java.io.IOException;

public final class UDPSingleCastProxy implements IReceiveDevice {
    private IReceiveDevice receiveDevice;

    public UDPSingleCastProxy(int panelType, String threadName) {
        receiveDevice = new UDPSingleCastImpl(panelType, threadName);
    }

    @Override
    public void receiveSingleCast() throws IOException {
        receiveDevice.receiveSingleCast();
    }
}
