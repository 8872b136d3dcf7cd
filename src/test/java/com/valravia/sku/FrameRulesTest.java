/*
 * Checks the byte rules that discovery and TCP replies depend on by feeding hand-built arrays to
 * DatagramUtil, ByteUtil, Device, TCPDeviceResp and the Kotlin helpers. body() builds one 162-byte
 * discovery body at fixed offsets, which later tests cut short or alter to probe short and
 * malformed input.
 */
package com.valravia.sku;

import com.valravia.sku.entity.Device;
import com.valravia.sku.utils.StringUtilKt;
import com.valravia.sku.utils.TCPDatagramUtilKt;
import com.valravia.sku.wifi.beans.TCPDeviceResp;
import com.valravia.sku.wifi.util.ByteUtil;
import com.valravia.sku.wifi.util.DatagramUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The rules discovery and the TCP replies rest on: scan frame, CRC, the UDP body, the reply frame, versions. */
@RunWith(RobolectricTestRunner.class)   // ByteUtil reads android.os.Build
public class FrameRulesTest {

    @Test
    public void scanFrameIsMagicLengthTimestampCodeAndWrappingSum() {
        // 8 bytes: 0x7D, a length of 5 counting the 4 timestamp bytes and the 0xFF code, then the
        // check byte.
        byte[] scan = DatagramUtil.scanPanel();
        assertEquals(8, scan.length);
        assertEquals(0x7D, scan[0]);
        assertEquals(5, scan[1]);
        assertEquals((byte) 0xFF, scan[6]);
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += scan[i];
        assertEquals((byte) sum, scan[7]);
        // Signed bytes are summed and cut to 8 bits: 125 + 5 + 107 + 36 + 91 − 78 − 1 = 285, and
        // 285 − 256 = 29 = 0x1D.
        assertEquals((byte) 0x1D, ByteUtil.CRC(new byte[]{0x7D, 0x05, 0x6B, 0x24, 0x5B, (byte) 0xB2, (byte) 0xFF}));
    }

    /**
     * Copies the UTF-8 bytes of s to offset at with no terminator; the rest of the field stays
     * zero.
     */
    private static void text(byte[] b, int at, String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, at, t.length);
    }

    /** A main panel's UDP body: 2 keys, 2 channels, the MAC and the curtain flag (the optional tail). */
    private static byte[] body() {
        // Layout: versions at 0 and 2, text fields at 4, 36, 68, 88 and 108, key count at 128
        // followed by one colour per key, channel count at 148 followed by three arrays of that
        // length, MAC at 155, and byte 161.
        byte[] b = new byte[162];
        // Read high byte first: 0x2A × 256 + 0x55 = 10752 + 85 = 10837.
        b[0] = 0x2A; b[1] = 0x55;                    // 10837
        b[2] = 0x4E; b[3] = (byte) 0xEE;             // 20206
        text(b, 4, "APanel-LN03-BF");
        text(b, 36, "客厅");
        text(b, 68, "127.0.0.2");
        text(b, 88, "255.0.0.0");
        text(b, 108, "127.0.0.1");
        b[128] = 2;                                  // keys
        b[129] = 1; b[130] = 3;                      // key colours
        b[131] = 4;                                  // effect
        b[132] = 0x01; b[133] = 0x1C;                // voice codes
        b[134] = 1; b[135] = 0; b[136] = 1;          // lamp, voice, voice response
        b[137] = 1; b[143] = 1;                      // Sunday and Saturday
        b[144] = 7; b[145] = 30; b[146] = 22; b[147] = 0;
        b[148] = 2;                                  // channels
        b[149] = 1; b[150] = 0;                      // states
        b[151] = 5; b[152] = 6;                      // open delays
        b[153] = 7; b[154] = 8;                      // close delays
        byte[] mac = {0x02, 0x5A, 0x11, (byte) 0xA0, 0x00, 0x02};
        System.arraycopy(mac, 0, b, 155, 6);
        b[161] = 3;                                  // curtain flag
        return b;
    }

    @Test
    public void deviceIsParsedFromTheUdpBody() {
        Device d = new Device(body());
        assertEquals("V1.08.37", d.getHwver());
        assertEquals("V2.02.06", d.getSwver());
        assertEquals("APanel-LN03-BF", d.getType());
        assertEquals("客厅", d.getName());
        assertEquals("127.0.0.2", d.getIp());
        assertArrayEquals(new int[]{1, 3}, d.getKeyColor());
        assertEquals(4, d.getEffect());
        assertArrayEquals(new int[]{0x01, 0x1C}, d.getKeyVoice());
        assertEquals(true, d.isBackgroundLampSwitchOn());
        assertEquals(false, d.isVoiceSwitchOn());
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 1}, d.getVoiceFuncWeeks());
        // Hour byte shifted 8 bits plus the minute byte: 7 × 256 + 30 = 1822.
        assertEquals((7 << 8) + 30, d.getVoiceOpenTime());
        // Two channels put states, open delays and close delays at 149–150, 151–152 and 153–154,
        // so the MAC starts at 155.
        assertArrayEquals(new int[]{1, 0}, d.getChannelState());
        assertArrayEquals(new int[]{5, 6}, d.getChannelOpenDelay());
        assertArrayEquals(new int[]{7, 8}, d.getChannelCloseDelay());
        assertEquals("02:5A:11:A0:00:02", d.getLocalMacAddress());
        assertEquals(3, d.getCurtainCountInControlling());
    }

    @Test
    public void deviceBodyWithoutTailOrWithBadCountsIsHandled() {
        // A body that stops at 155 has no MAC and must give null rather than throw.
        assertNull(new Device(Arrays.copyOf(body(), 155)).getLocalMacAddress());
        byte[] negativeKeys = body();
        negativeKeys[128] = -1;
        // Three channels would need bytes 149 to 157, past the end at 155.
        byte[] channelsPastTheEnd = Arrays.copyOf(body(), 155);
        channelsPastTheEnd[148] = 3;
        // Each of these must throw IllegalArgumentException; the last one ends at 128, before the
        // key count.
        for (byte[] bad : new byte[][]{negativeKeys, channelsPastTheEnd, Arrays.copyOf(body(), 128)}) {
            try {
                new Device(bad);
                fail("accepted a bad body");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void devicesFromBodiesWithoutThePanelTailMatchInASet() {
        Device d = new Device(Arrays.copyOf(body(), 155));
        // Equal bodies without a MAC must give one HashSet entry, so equals and hashCode must
        // agree when the MAC is null.
        assertEquals(1, new HashSet<>(Arrays.asList(d, new Device(Arrays.copyOf(body(), 155)))).size());
    }

    @Test
    public void tcpReplyFrameGivesTypeErrorAndData() {
        // 7F L ts ts ts ts TYPE ERR data... crc: a 0x0B reply with (channel, state) pairs
        TCPDeviceResp resp = new TCPDeviceResp(new byte[]{0x7F, 10, 0, 0, 0, 1, 0x0B, 0, 1, 1, 2, 0, 0x20, 0});
        // Length 10 counts 4 timestamp bytes, type, error and 4 data bytes, as the scan frame's 5
        // counts timestamp and code.
        assertEquals(0x0B, resp.getRespType());
        assertEquals(0, resp.getErrorCode());
        assertArrayEquals(new byte[]{1, 1, 2, 0}, resp.getData());
        // The data is (channel, state) pairs, (1, 1) and (2, 0), giving states [1, 0].
        assertArrayEquals(new int[]{1, 0}, resp.obtainChannelStates());
        // Rejected: a frame ending at the type byte, one ending two data bytes in, and one whose
        // length of 4 covers only the timestamp.
        for (byte[] bad : new byte[][]{{0x7F, 10, 0, 0, 0, 1, 0x0B}, {0x7F, 10, 0, 0, 0, 1, 0x0B, 0, 1, 1}, {0x7F, 4, 0, 0, 0, 1, 0x0B, 0, 0}}) {
            try {
                new TCPDeviceResp(bad);
                fail("accepted " + Arrays.toString(bad));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void replyCheckRefusesFramesWhoseEndLiesOutsideTheChunk() {
        // Chunks of 2 bytes declaring 6, and of 100 bytes declaring 97 or 0x80, which is -128 read
        // signed and 128 unsigned; each must give false.
        for (byte[] chunk : new byte[][]{{0x7F, 6}, Arrays.copyOf(new byte[]{0x7F, 97}, 100), Arrays.copyOf(new byte[]{0x7F, (byte) 0x80}, 100)}) {
            assertFalse(TCPDatagramUtilKt.isValidTCPRespDatagram(chunk));
        }
    }

    @Test
    public void hexStringsAndTimesReadEveryByteUnsigned() {
        // 0xFF must print as FF, not as a negative value.
        assertEquals("0A7FFF", ByteUtil.byteArray2HexString(new byte[]{0x0A, 0x7F, (byte) 0xFF}));
        assertEquals(400, ByteUtil.byteArray2Int4Time(ByteUtil.int4Time2ByteArray(400)));
    }

    @Test
    public void versionsReadAsPairsWithAnOddLeadingDigitAndBack() {
        // Digits group in pairs from the right, with a lone leading digit when the count is odd:
        // 10837 gives 1.08.37, 2020 gives 20.20, and the string maps back.
        assertEquals("V1.08.37", StringUtilKt.parseVersion(10837));
        assertEquals("V20.20", StringUtilKt.parseVersion(2020));
        assertEquals(20206, StringUtilKt.parseVersion("V2.02.06"));
    }
}
