package com.valravia.sku.home.events;

/**
 * Result of a panel's WiFi configuration, as the provisioning callback reported it.
 */
public class NetworkConfigEvent {
    private boolean success;
    private int code;
    private String msg;

    public NetworkConfigEvent(boolean success, int code, String msg) {
        this.success = success;
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
