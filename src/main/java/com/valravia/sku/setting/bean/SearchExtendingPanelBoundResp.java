/*
 * Parses a binary response that lists the extending panels bound to one main panel. The
 * constructor walks the payload once and checks the length before each part. It turns MAC bytes
 * into strings through ByteUtil and stores one Item per extending panel. toString then renders the
 * items with readable type names.
 */
package com.valravia.sku.setting.bean;

import com.valravia.sku.wifi.ConstantKt;
import com.valravia.sku.wifi.util.ByteUtil;

import java.util.Arrays;

import java8.util.StringJoiner;

public class SearchExtendingPanelBoundResp {
    private final String mainPanelMac;
    private final Item[] extendingPanelsInfo;

    /**
     * Payload: 6-byte main panel MAC, 1-byte count, then per extending panel a 1-byte type and a 6-byte MAC.
     */
    public SearchExtendingPanelBoundResp(byte[] payload) throws IllegalArgumentException {
        // Seven bytes cover the main MAC and the count; a null payload fails here with a
        // NullPointerException on length.
        if (payload.length < 7) {
            throw new IllegalArgumentException();
        }

        int offset = 0;
        mainPanelMac = ByteUtil.toMacAddress(Arrays.copyOfRange(payload, offset, offset + 6));
        offset += 6;
        // The count is a signed byte, so values above 0x7F read as negative and are rejected,
        // which caps entries at 127. Each entry needs 7 bytes: a count of 2 needs at least 7 + 14
        // = 21 bytes, and bytes after the last entry are ignored.
        final int extendingPanelsAmount = payload[offset];
        if (extendingPanelsAmount < 0 || payload.length - (offset + 1) < extendingPanelsAmount * 7) {
            throw new IllegalArgumentException();
        }
        extendingPanelsInfo = new Item[extendingPanelsAmount];
        offset += 1;

        for (int i = 0; i < extendingPanelsAmount; i++) {
            // Entry i starts at 7 + 7i; entry 1, for example, has its type at index 14 and its MAC
            // at 15 to 20, since copyOfRange's end index is exclusive.
            final int extendingPanelTypeIndex = offset + i * 7;
            // Masking with 0xFF gives the type as 0 to 255 rather than a negative byte value.
            final int extendingPanelType = payload[extendingPanelTypeIndex] & 0xFF;
            final byte[] extendingPanelMac = Arrays.copyOfRange(
                    payload,
                    extendingPanelTypeIndex + 1,
                    extendingPanelTypeIndex + 7);
            extendingPanelsInfo[i] = new Item(extendingPanelType, ByteUtil.toMacAddress(extendingPanelMac));
        }
    }

    @Override
    public String toString() {
        // Joins with commas inside brackets, e.g. "[Item{...},Item{...}]", or "[]" when there are
        // no entries.
        final StringJoiner innerObjStringJoiner = new StringJoiner(",", "[", "]");
        for (Item item : extendingPanelsInfo) {
            innerObjStringJoiner.add(item.toString());
        }

        return String.format("SearchExtendingPanelBoundResp{mainPanelMac = %s, extendingPanelsInfo = %s}",
                mainPanelMac,
                innerObjStringJoiner.toString());
    }

    public String getMainPanelMac() {
        return mainPanelMac;
    }

    public Item[] getExtendingPanelsInfo() {
        return extendingPanelsInfo;
    }

    public static class Item {
        private final int extendingPanelType;
        private final String extendingPanelMac;

        public Item(int extendingPanelType, String extendingPanelMac) {
            this.extendingPanelType = extendingPanelType;
            this.extendingPanelMac = extendingPanelMac;
        }

        @Override
        public String toString() {
            String type;
            // Type codes not matched below print as "Default"; the case labels must be
            // compile-time constants.
            switch (extendingPanelType) {
                case ConstantKt.EXTENDING_PANEL_TYPE_BD:
                    type = "APanel-BD";
                    break;
                case 0x3:
                    type = "APanel-IR";
                    break;
                case ConstantKt.EXTENDING_PANEL_TYPE_CD:
                    type = "APanel-CD";
                    break;
                default:
                    type = "Default";
                    break;
            }

            return String.format("Item{extendingPanelType = %s, extendingPanelMac = %s}",
                    type,
                    extendingPanelMac);
        }

        public int getExtendingPanelType() {
            return extendingPanelType;
        }

        public String getExtendingPanelMac() {
            return extendingPanelMac;
        }
    }
}
