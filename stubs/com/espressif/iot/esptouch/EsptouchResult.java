// Stand-in for the EspTouch library's result type (com.espressif.iot.esptouch), which no registry here
// serves: one device's answer, or a failure (timeout, error, or cancelled by EsptouchTask.interrupt()).
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public final class EsptouchResult {
    private final boolean suc;
    private final String bssid;
    private final InetAddress inetAddress;
    private final boolean cancelled;

    EsptouchResult(boolean suc, String bssid, InetAddress inetAddress, boolean cancelled) {
        this.suc = suc;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
        this.cancelled = cancelled;
    }

    public boolean isSuc() {
        return suc;
    }

    /** The device's BSSID as the device sent it; null on failure. */
    public String getBssid() {
        return bssid;
    }

    /** The device's address; null on failure. */
    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
