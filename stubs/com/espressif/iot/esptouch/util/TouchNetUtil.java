// Stand-in for the EspTouch library's TouchNetUtil (com.espressif.iot.esptouch.util), which no registry
// here serves: turns a BSSID text such as "02:00:00:aa:bb:cc" into its 6 bytes.
package com.espressif.iot.esptouch.util;

public class TouchNetUtil {

    /** Throws IllegalArgumentException unless the text is six hex bytes separated by ':'; null gives no bytes. */
    public static byte[] parseBssid2bytes(String bssid) {
        if (bssid == null) {
            return new byte[0];
        }
        String[] parts = bssid.split(":");
        if (parts.length != 6) {
            throw new IllegalArgumentException("not a BSSID: " + bssid);
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
