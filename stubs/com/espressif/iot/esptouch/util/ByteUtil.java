// Stand-in for the EspTouch library's ByteUtil (com.espressif.iot.esptouch.util), which no registry here
// serves: the bytes of a string, as the task sends them (UTF-8).
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
