/*
 * Checks, under Robolectric, the byte parsing, equality, curtain-flag and frame-building rules
 * that the panel settings screens rely on. Six-byte MACs are packed with ByteBuffer into replies
 * and bodies, parsed by the bean classes and read back as colon-separated uppercase hex. Device is
 * set up, checked, updated and checked again, and the firmware frame is rebuilt and checked byte
 * by byte.
 */
package com.valravia.sku;

import com.valravia.sku.bean.ExtendingPanel;
import com.valravia.sku.entity.Device;
import com.valravia.sku.setting.bean.FirmwareUpgradeInfo;
import com.valravia.sku.setting.bean.PanelInfo;
import com.valravia.sku.setting.bean.SearchExtendingPanelBoundResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules under the extending-panel, curtain, key-function and firmware screens. */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingRulesTest {
    private static final byte[] MAIN = {2, 0x5A, 0x11, (byte) 0xA0, 0, 2}, EXT = {2, 0x5A, 0x11, (byte) 0xB0, 0, 4},
            IR = {2, 0x5A, 0x11, (byte) 0xC0, 0, 5};

    @Test
    public void boundPanelsReplyGivesMainMacAndTypedPanelsAndRejectsWhatDoesNotFit() {
        // Layout: main MAC (6), item count (1), then a type byte and a MAC for each item (7 each),
        // so two items give 6 + 1 + 2 × 7 = 21 bytes.
        byte[] p = ByteBuffer.allocate(21).put(MAIN).put((byte) 2).put((byte) 0).put(EXT).put((byte) 3).put(IR).array();
        SearchExtendingPanelBoundResp r = new SearchExtendingPanelBoundResp(p);
        assertEquals("02:5A:11:A0:00:02", r.getMainPanelMac());
        SearchExtendingPanelBoundResp.Item[] items = r.getExtendingPanelsInfo();
        assertEquals(2, items.length);
        assertEquals(0, items[0].getExtendingPanelType());
        assertEquals("02:5A:11:B0:00:04", items[0].getExtendingPanelMac());
        assertEquals(3, items[1].getExtendingPanelType());
        assertEquals("02:5A:11:C0:00:05", items[1].getExtendingPanelMac());
        // A main MAC plus a zero count parses to an empty item array, not an error.
        assertEquals(0, new SearchExtendingPanelBoundResp(Arrays.copyOf(MAIN, 7)).getExtendingPanelsInfo().length);

        byte[] negativeCount = p.clone();
        negativeCount[6] = (byte) 0x80;
        // Rejected: 6 bytes lack the count, 20 bytes end one byte short of the second item's MAC,
        // and count byte 0x80 is -128 as a signed byte.
        for (byte[] bad : new byte[][]{Arrays.copyOf(p, 6), Arrays.copyOf(p, 20), negativeCount}) {
            assertThrows(IllegalArgumentException.class, () -> new SearchExtendingPanelBoundResp(bad));
        }
    }

    @Test
    public void panelInfosWithFieldsLeftNullMatchInASet() {
        PanelInfo full = new PanelInfo("02:5A:11:A0:00:02", "127.0.0.2", "V1.08.37", "V2.02.06", "APanel-LN03-BF");
        // Both no-argument PanelInfos leave their fields null yet are equal with equal hashes, so
        // the set keeps only two entries.
        assertEquals(2, new HashSet<>(Arrays.asList(new PanelInfo(), new PanelInfo(), full)).size());
    }

    @Test
    public void extendingPanelBodyIsReadByItsFixedLayoutWithOptionalSystemState() {
        // Layout: two version shorts, 32-byte zero-padded UTF-8 model and name, local and remote
        // MACs, then key count, lamp and system state bytes, 83 in all. 10205 reads as V1.02.05:
        // one leading digit, then two two-digit parts.
        byte[] body = ByteBuffer.allocate(83).putShort((short) 10205).putShort((short) 20206)
                .put(Arrays.copyOf("APanel-LN03-BD".getBytes(StandardCharsets.UTF_8), 32))
                .put(Arrays.copyOf("玄关".getBytes(StandardCharsets.UTF_8), 32))
                .put(EXT).put(MAIN).put((byte) 4).put((byte) 1).put((byte) 2).array();
        ExtendingPanel panel = new ExtendingPanel(body);
        assertEquals("V1.02.05", panel.getHardwareVersion());
        assertEquals("V2.02.06", panel.getSoftwareVersion());
        assertEquals("APanel-LN03-BD", panel.getModel());
        assertEquals("玄关", panel.getName());
        assertEquals("02:5A:11:B0:00:04", panel.getLocalMacAddress());
        assertEquals("02:5A:11:A0:00:02", panel.getRemoteMacAddress());
        assertEquals(4, panel.getKeyCount());
        assertTrue(panel.isBackgroundLampState());
        assertEquals(2, panel.getPanelSystemState());
        assertFalse(panel.isIR());

        // Without the last byte, the optional system state reads as 0.
        ExtendingPanel withoutState = new ExtendingPanel(Arrays.copyOf(body, 82));
        assertEquals(0, withoutState.getPanelSystemState());
        byte[] ir = body.clone();
        // Writes an IR model name over the 32-byte model field at offset 4 and leaves every other
        // byte as in body.
        System.arraycopy(Arrays.copyOf("APANEL-IR".getBytes(StandardCharsets.UTF_8), 32), 0, ir, 4, 32);
        assertTrue(new ExtendingPanel(ir).isIR());
    }

    @Test
    public void curtainFlagFollowsTheFunctionsOfKeysFourAndFive() {
        // {key 4 function, key 5 function, curtain flag}: 1 = curtain 1, 2 = curtain 2, 3 = both
        int[][] cases = {{1, 2, 3}, {2, 1, 3}, {1, 1, 1}, {1, 4, 1}, {2, 2, 2}, {2, 0, 2}, {4, 1, 1}, {3, 2, 2},
                {0, 0, 0}, {4, 5, 0}};
        for (int[] c : cases) {
            Device d = new Device();
            d.setKeyAmount(6);
            // Keys 4 and 5 sit at indices 3 and 4; in every row the values on the other keys leave
            // the flag unchanged.
            d.setPanelKeyFunctions(new byte[]{7, 8, 9, (byte) c[0], (byte) c[1], 6});
            // No row expects 9, so every row starts mismatched.
            d.setCurtainCountInControlling((byte) 9);
            assertFalse(Arrays.toString(c), d.isCurtainCountMatchPanelKeyFunctions());
            d.updateCurtainCountInControlling();
            // Function 1 on either key adds curtain 1 and function 2 adds curtain 2; other values
            // add nothing, so {3, 2} gives 2 and {4, 5} gives 0.
            assertEquals(Arrays.toString(c), c[2], d.getCurtainCountInControlling());
            assertTrue(Arrays.toString(c), d.isCurtainCountMatchPanelKeyFunctions());
        }
        // Functions that do not cover every key leave the flag alone and never match.
        Device d = new Device();
        d.setKeyAmount(6);
        // The flag stays at the default 0, the same value the {0, 0, 0} row matches with, so a
        // match also needs a function for every key.
        d.setPanelKeyFunctions(new byte[]{7, 8, 9, 1, 2});
        d.updateCurtainCountInControlling();
        assertEquals(0, d.getCurtainCountInControlling());
        assertFalse(d.isCurtainCountMatchPanelKeyFunctions());
    }

    @Test
    public void firmwareUpgradeFrameCarriesTheFotaInfoJson() {
        String url = "http://127.0.0.1:18080/fw/main-mcu-10838.bin";
        // Only target, version, URL and MD5 are passed, yet the JSON still carries force set to
        // true.
        byte[] frame = new FirmwareUpgradeInfo(new FirmwareUpgradeInfo.FotaInfo(FirmwareUpgradeInfo.FotaInfo.TARGET_MCU,
                "10838", url, "5f1d")).obtainUpgradeDeviceFirmwareData();
        String json = "{\"FotaInfo\":{\"force\":true,\"target\":\"mcu\",\"version\":\"10838\",\"url\":\"" + url
                + "\",\"md5\":\"5f1d\"}}";
        // The 126-character JSON gives a 134-byte frame: 0x7E first, byte 1 holding 131 (frame
        // length minus 3), command 0x0E at byte 6, the JSON from byte 7 and a checksum last.
        assertEquals(json.length() + 8, frame.length);
        assertEquals(0x7E, frame[0]);
        assertEquals((byte) (json.length() + 5), frame[1]);
        assertEquals(0x0E, frame[6]);
        assertEquals(json, new String(frame, 7, json.length(), StandardCharsets.US_ASCII));
        byte crc = 0;
        // The compound += on a byte narrows after each add, so the checksum is the sum of every
        // earlier byte modulo 256.
        for (int i = 0; i < frame.length - 1; i++) crc += frame[i];
        assertEquals(crc, frame[frame.length - 1]);
    }
}
