/*
 * Checks the byte layout of the IR module's TLV requests, how TlvData reads replies and status
 * reports out of a 100-byte chunk, and how SearchExtendingPanelBoundResp splits a bound-panel
 * payload. Each TLV starts with a type byte and a two-byte length, low byte first, and the value
 * follows from index 3. The chunk helper builds inputs in that same layout. The bound-list test
 * shows that a payload too short for its stated entry count is rejected.
 */
package com.valravia.sku;

import com.valravia.sku.ir.DatagramWrapperKt;
import com.valravia.sku.ir.bean.IrAirConditionerStatus;
import com.valravia.sku.ir.bean.IrDeviceStatus;
import com.valravia.sku.ir.bean.TlvData;
import com.valravia.sku.setting.bean.SearchExtendingPanelBoundResp;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The IR module's TLV building and parsing, and the main panel's bound-panel list. */
public class IrTlvTest {

    @Test
    public void requestsPutTheirValueLengthLowByteFirst() {
        // The value is the byte 2 followed by 300 data bytes, so 301 = 0x012D, which is written as
        // 0x2D then 0x01. The whole request is 3 header bytes plus 301 = 304.
        byte[] match = DatagramWrapperKt.irMatchReq((byte) 2, new byte[300]);
        assertEquals(304, match.length);
        assertArrayEquals(new byte[]{1, 0x2D, 0x01, 2}, Arrays.copyOf(match, 4));
        // Air-conditioner and fan requests share type 5. The air-conditioner value is 0 followed
        // by the four arguments (length 5), and the fan value is 1 followed by its argument
        // (length 2). A request with no value, such as the save request, is just its type and a
        // zero length.
        assertArrayEquals(new byte[]{5, 5, 0, 0, 1, 2, 3, 27},
                DatagramWrapperKt.irCtrlAirConditionerReq((byte) 1, (byte) 2, (byte) 3, (byte) 27));
        assertArrayEquals(new byte[]{5, 2, 0, 1, 3}, DatagramWrapperKt.irCtrlFanReq((byte) 3));
        assertArrayEquals(new byte[]{2, 1, 0, 1}, DatagramWrapperKt.irTestReq(true));
        assertArrayEquals(new byte[]{3, 0, 0}, DatagramWrapperKt.irSaveCodeRepoReq());

        // The name value is always 32 bytes: the UTF-8 name, here 6 bytes at index 3, then zero
        // fill, so the request is 3 + 32 = 35 bytes.
        byte[] name = DatagramWrapperKt.irModifyNameReq("书房");
        assertEquals(35, name.length);
        assertArrayEquals(new byte[]{6, 32, 0}, Arrays.copyOf(name, 3));
        assertEquals("书房", new String(name, 3, 6, StandardCharsets.UTF_8));
        assertEquals(0, name[9]);
        // Eleven three-byte characters come to 33 UTF-8 bytes, which does not fit the 32-byte
        // value.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DatagramWrapperKt.irModifyNameReq("一二三四五六七八九十壹"));
    }

    @Test
    public void statusReportNeedsExactlySixValueBytes() {
        // As the reader hands it over: the TLV, its trailing 0x00 and the rest of a 100-byte chunk.
        IrDeviceStatus[] report = chunk(0x84, 6, 1, 1, 2, 3, 27, 0).obtainIrDevicesStatuses();
        IrAirConditionerStatus ac = (IrAirConditionerStatus) report[0];
        assertEquals(1, ac.getStatus());
        assertTrue(ac.isOn());
        assertArrayEquals(new byte[]{2, 3, 27}, new byte[]{ac.getMode(), ac.getSpeed(), ac.getTemp()});
        assertEquals(1, report[1].getType());
        assertEquals(0, report[1].getStatus());

        // A stated length of 5 instead of 6, or a type other than 0x84, yields no statuses at all.
        assertEquals(0, chunk(0x84, 5, 1, 1, 2, 3, 27).obtainIrDevicesStatuses().length);
        assertEquals(0, chunk(0x81, 6, 1, 1, 2, 3, 27, 0).obtainIrDevicesStatuses().length);
    }

    @Test
    public void repliesGiveStatusFromTheirFirstValueByteAndNameFromTheWholeValue() {
        // Only the 0x81 reply with first value byte 0 reads as success. A value of 1, an empty
        // value, or a 0x84 chunk each read as false.
        assertTrue(chunk(0x81, 1, 0).obtainStatus());
        assertFalse(chunk(0x82, 1, 1).obtainStatus());
        assertFalse(chunk(0x83, 0).obtainStatus());
        assertFalse(chunk(0x84, 1, 0).obtainStatus());

        byte[] name = "书房红外".getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[100];
        reply[0] = (byte) 0x86;
        reply[1] = (byte) name.length;
        // Four three-byte characters give a 12-byte name, so the length is 12, with its high byte
        // at index 2 left 0.
        System.arraycopy(name, 0, reply, 3, name.length);
        assertEquals("书房红外", TlvData.parseBytes(reply).obtainIrName());
        assertEquals("", chunk(0x81, 1, 0).obtainIrName());
    }

    @Test
    public void boundListNeedsTheMainMacAndAllItsEntries() {
        // The first 6 bytes are the main MAC and byte 6 is the entry count. Each entry is a type
        // byte plus a 6-byte MAC, so one entry needs 6 + 1 + 7 = 14 bytes.
        byte[] payload = {2, 0x5A, 0x11, (byte) 0xA0, 0, 2, 1, 3, 2, 0x5A, 0x11, (byte) 0xC0, 0, 5};
        SearchExtendingPanelBoundResp resp = new SearchExtendingPanelBoundResp(payload);
        assertEquals("02:5A:11:A0:00:02", resp.getMainPanelMac());
        assertEquals(3, resp.getExtendingPanelsInfo()[0].getExtendingPanelType());
        assertEquals("02:5A:11:C0:00:05", resp.getExtendingPanelsInfo()[0].getExtendingPanelMac());

        // A count of 2 needs 21 bytes but only 14 are present. A 6-byte copy has no count byte at
        // all.
        payload[6] = 2;
        assertThrows(IllegalArgumentException.class, () -> new SearchExtendingPanelBoundResp(payload));
        assertThrows(IllegalArgumentException.class, () -> new SearchExtendingPanelBoundResp(Arrays.copyOf(payload, 6)));
    }

    /**
     * Leaves the length's high byte at index 2 as 0 and zero-fills the rest of the 100 bytes, so
     * length is limited to 0 through 255 here.
     */
    private static TlvData chunk(int type, int length, int... value) {
        byte[] b = new byte[100];
        b[0] = (byte) type;
        b[1] = (byte) length;
        for (int i = 0; i < value.length; i++) b[3 + i] = (byte) value[i];
        return TlvData.parseBytes(b);
    }
}
