package com.valravia.sku.wifi.udp;

import java.io.IOException;

/**
 * 接收设备（主动发现设备）
 */
public interface IReceiveDevice {

    /**
     * 接收UDP单播包
     */
    void receiveSingleCast() throws IOException;

}
