/*
 * Event that carries one received UDP datagram together with a panel type integer; both are set in
 * the constructor and only read through the getters.
 */
package com.valravia.sku.wifi.udp.events;

import java.net.DatagramPacket;

public final class UDPSingleCastReceiveEvent {

    private DatagramPacket packet;

    private int panelType;

    public UDPSingleCastReceiveEvent(DatagramPacket packet, int panelType) {
        this.packet = packet;
        this.panelType = panelType;
    }

    public int getPanelType() {
        return panelType;
    }

    public DatagramPacket getPacket() {
        return packet;
    }
}
