/*
 * Contract for broadcasting a device search on the LAN and showing an extending panel for a MAC.
 */
package com.valravia.sku.wifi.udp;

import java.io.IOException;

public interface ISearchDevice {

    /**
     * 发送局域网内的广播，以搜索设备
     */
    void sendBroadcast() throws IOException, InterruptedException;

    /**
     * 显示延伸面板
     */
    void showExtendingPanel(String mac) throws IOException;

}
