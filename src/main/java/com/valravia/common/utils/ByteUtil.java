package com.valravia.common.utils;

/**
 * Helper class for byte operations
 *
 */
public final class ByteUtil {
    private ByteUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * The byte is widened to int with its sign, so (byte) 0x80 gives "ffffff80", not "80".
     */
    public static String toHexString(byte b) {
        return Integer.toHexString(b);
    }

    /**
     * Prints "39 16", since 10000 is 0x2710.
     */
    public static void main(String[] args) {
        byte[] data = int2Bytes(10000);
        System.out.print(data[0]);
        System.out.print(" ");
        System.out.print(data[1]);
        System.out.println();
    }

    /**
     * Encodes the low 16 bits of num as two bytes, high byte first.
     */
    public static byte[] int2Bytes(int num) {
        byte[] byteNum = new byte[2];
        // Bits above 16 are dropped: 65536 encodes as {0, 0}.
        for (int ix = 1; ix >= 0; --ix) {
            int offset = ix * 8;
            // Index 1-ix puts the high byte at index 0.
            byteNum[1-ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }
}
