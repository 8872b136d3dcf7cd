package com.valravia.sku.wifi.beans;

/**
 * The fields every TCP frame has: magic, length, 4-byte timestamp, data and the crc.
 */
public class TCPDatagram {
    protected byte magic;
    protected byte length;
    protected byte[] timeStamp;
    protected byte crc;
    protected byte[] data;

    public byte[] getData() {
        return data;
    }
}
