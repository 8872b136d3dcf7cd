/*
 * Byte-level helpers for the device protocol: a four-byte big-endian seconds timestamp, an
 * additive 8-bit checksum, conversions between byte arrays and integers, hex text, NUL-terminated
 * strings and MAC addresses, and a lookup of the phone's broadcast address for the subnet holding
 * a given device IP. The methods share no state. Most of those that take input check it first and
 * throw rather than return a default; the broadcast lookup returns null when no local address
 * matches.
 */
package com.valravia.sku.wifi.util;

import android.os.Build;

import com.valravia.common.utils.ArgsUtil;
import com.valravia.common.utils.StringUtil;
import com.valravia.sku.network.utils.NetworkUtil;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import java8.util.StringJoiner;

public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * 获取UTC时间戳
     */
    public static byte[] timeStamp4UTC() {
        byte[] timeStamp = new byte[4];
        // Whole seconds since the epoch; the four bytes below store them most significant first,
        // e.g. 0x65A1B2C3 gives {0x65, 0xA1, 0xB2, 0xC3}, and any bits above 32 are dropped by the
        // byte cast.
        long time = System.currentTimeMillis() / 1000;
        timeStamp[3] = (byte) (time & 0xFF);
        timeStamp[2] = (byte) ((time >> 8) & 0xFF);
        timeStamp[1] = (byte) ((time >> 16) & 0xFF);
        timeStamp[0] = (byte) (time >> 24);

        return timeStamp;
    }

    /**
     * 校验和
     */
    public static byte CRC(final byte[] parameter) {
        if (parameter == null || parameter.length == 0) {
            throw new IllegalArgumentException("参数不能为空！");
        }

        // Sums every byte with wrap-around modulo 256, e.g. {0x7E, 0x05, 0x90} gives 0x113, kept
        // as 0x13; frame builders zero the checksum slot before calling so that slot adds nothing.
        byte crc = 0;
        for (byte b : parameter) {
            crc += b;
        }

        return crc;
    }

    /**
     * <p>
     * 根据设备IP获取当前手机广播地址
     * </p>
     */
    public static String obtainPhoneBroadcastByDeviceIP(String deviceIP)
            throws UnknownHostException, SocketException {
        /*
         * 0.获取输入的IP地址
         */
        if (deviceIP == null) {
            throw new NullPointerException("Device IP can not be null.");
        }
        if (deviceIP.length() == 0) {
            throw new IllegalArgumentException("Device IP can not be blank");
        }
        if (!NetworkUtil.isValidIP(deviceIP)) {
            throw new IllegalArgumentException("Device IP is not a valid IP address");
        }
        byte[] deviceIPBytes = InetAddress.getByName(deviceIP).getAddress();

        /*
         * 1.获取本机网卡信息
         */
        Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        // Walks every interface and each of its addresses, returning the broadcast of the first
        // address whose masked bytes equal the device's masked bytes.
        while (interfaceEnumeration.hasMoreElements()) {
            NetworkInterface nextElement = interfaceEnumeration.nextElement();
            List<InterfaceAddress> addressList = nextElement.getInterfaceAddresses();

            for (InterfaceAddress interfaceAddress : addressList) {
                // 该网卡IP地址
                InetAddress address = interfaceAddress.getAddress();
                // 该网卡广播地址
                InetAddress broadcast = interfaceAddress.getBroadcast();
                // 该网卡网络前缀长度
                short maskLength = interfaceAddress.getNetworkPrefixLength();
                byte[] addressBytes = address.getAddress();

                /*
                 * 2.计算掩码
                 */
                byte[] maskBytes = {0, 0, 0, 0};
                // A prefix over 32 bits cannot form a four-byte mask, so such addresses are passed
                // over.
                if (maskLength > 32) {
                    continue;
                }
                // Each byte covered by the prefix gets 0xFF00 shifted right by the bits left (at
                // most 8), truncated to a byte; for /20 that is (20+7)/8 = 3 bytes: 0xFF, 0xFF,
                // then 0xFF00>>4 = 0x0FF0, kept as 0xF0, i.e. 255.255.240.0. A prefix of 0 leaves
                // the mask all zero, so that address matches any device IP.
                for (short byteIndex = 0; byteIndex < (maskLength + 7) / 8; byteIndex++) {
                    maskBytes[byteIndex] = (byte) (0xFF00 >> Math.min(8, maskLength - 8 * byteIndex));
                }

                /*
                 * 3.分别计算网络节点位，看是否在同一子网
                 */
                byte[] networkNode1Bytes = new byte[4];
                byte[] networkNode2Bytes = new byte[4];
                boolean isSameNetwork = false;

                for (short byteIndex = 0; byteIndex < 4; byteIndex++) {
                    networkNode1Bytes[byteIndex] = (byte) (deviceIPBytes[byteIndex] & maskBytes[byteIndex]);
                    networkNode2Bytes[byteIndex] = (byte) (addressBytes[byteIndex] & maskBytes[byteIndex]);
                    isSameNetwork = networkNode1Bytes[byteIndex] == networkNode2Bytes[byteIndex];
                    if (!isSameNetwork) {
                        break;
                    }
                }

                if (isSameNetwork) {
                    return broadcast.getHostAddress();
                }
            }
        }

        // Reached only when no local address shares the device's subnet, so callers must handle
        // null.
        return null;
    }

    //////////////////////
    /// byte -> 其他   ///
    /////////////////////

    /**
     * 字节数组转整数
     */
    public static int byteArray2Int(final byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("The parameter bytes is null");
        }
        if (bytes.length == 0) {
            throw new IllegalArgumentException("The parameter bytes is blank");
        }
        ArgsUtil.checkThenThrow4FixLength(bytes, 2);
        // Unsigned big-endian of the first two bytes, e.g. {0x01, 0x2C} gives 300.
        return ((bytes[0] & 0xff) << 8) + (bytes[1] & 0xff);
    }

    /**
     * 字节转16进制字符串
     */
    public static String byteArray2HexString(final byte[] bytes) {
        ArgsUtil.checkThenThrowIfBlank(bytes);

        StringBuilder hexString = new StringBuilder(bytes.length);

        for (byte aByte : bytes) {
            // Both branches yield the unsigned value 0–255: Byte.toUnsignedInt on API 26 and
            // later, the 0xff mask before; a value under 0x10 gives a single hex digit, which goes
            // through StringUtil.prefixAdd0.
            hexString.append(StringUtil.prefixAdd0(Integer.toHexString(Build.VERSION.SDK_INT >= 26 ? Byte.toUnsignedInt(aByte) : aByte & 0xff)));
        }
        return hexString.toString().toUpperCase();
    }

    /***
     * 字节数组转字符串
     */
    public static String byteArray2String(final byte[] bytes) {
        ArgsUtil.checkThenThrowIfBlank(bytes);

        // Treats the array as NUL-terminated: only bytes before the first 0 are kept, e.g. {0x41,
        // 0x42, 0, 0x43} gives "AB"; with no 0 the whole array is used, decoded with the platform
        // default charset.
        int validLength = 0;
        for (int byteIndex = 0, length = bytes.length; byteIndex < length; byteIndex++) {
            if (bytes[byteIndex] == 0) {
                break;
            }
            validLength++;
        }
        byte[] result = Arrays.copyOfRange(bytes, 0, validLength);
        return new String(result);
    }

    /**
     * 字节数组转时间
     *      位运算
     */
    public static int byteArray2Int4Time(final byte[] time) {
        ArgsUtil.checkThenThrow4FixLength(time, 2);

        // Same unsigned big-endian pairing as byteArray2Int; int4Time2ByteArray produces the
        // reverse.
        return ((time[0] & 0xff) << 8) + (time[1] & 0xff);
    }

    /**
     * 字节转MAC地址
     */
    public static String toMacAddress(final byte[] mac) {
        ArgsUtil.checkThenThrow4FixLength(mac, 6);

        // Each byte is rendered as unsigned hex, passed through prefixAdd0, joined with ':' and
        // upper-cased with an English locale so the result does not vary with the device locale.
        StringJoiner joiner = new StringJoiner(":");
        for (byte macItem : mac) {
            int iMacItem = macItem & 0xff;
            String s = Integer.toHexString(iMacItem);
            joiner.add(StringUtil.prefixAdd0(s));
        }

        return joiner.toString().toUpperCase(Locale.ENGLISH);
    }

    //////////////////////
    /// 其他 -> byte   ///
    ////////////////////
    public static byte[] toMacAddress(final String mac) {
        // Expects the 17-character form of six two-digit hex groups and five colons.
        ArgsUtil.checkThenThrow4FixLength(mac, 17);

        StringTokenizer st = new StringTokenizer(mac, ":");
        String[] stringArray = new String[6];
        int i = 0;
        // With fewer than six colon-separated groups some slots stay null, and parseInt below then
        // throws NumberFormatException.
        while (st.hasMoreTokens()) {
            stringArray[i] = st.nextToken();
            i++;
        }
        // 转成字节数组
        byte[] resultByteArray = new byte[6];
        for (int j = 0; j < 6; j++) {
            // Hex groups 0x80–0xFF parse to 128–255 and become negative bytes after the cast,
            // keeping the raw bit pattern.
            resultByteArray[j] = (byte) Integer.parseInt(stringArray[j], 16);
            resultByteArray[j] &= 0xff;
        }
        return resultByteArray;
    }

    /**
     * 转16进制字符串，用空格分隔
     */
    public static String toHexCharSequence(final byte[] bytes) {
        // Same per-byte hex rendering as toMacAddress but joined with spaces and without a length
        // check; an empty array gives an empty string.
        StringJoiner joiner = new StringJoiner(" ");

        for (byte aByte : bytes) {
            int iMacItem = aByte & 0xff;
            String s = Integer.toHexString(iMacItem);
            joiner.add(StringUtil.prefixAdd0(s));
        }

        return joiner.toString().toUpperCase(Locale.ENGLISH);
    }


    /**
     * 整数转字节数组
     */
    public static byte[] int4Time2ByteArray(final int time) {
        byte[] result = new byte[2];
        // Keeps only the low 16 bits, most significant first, e.g. 300 gives {0x01, 0x2C}.
        result[1] = (byte) (time & 0XFF);
        result[0] = (byte) ((time >> 8) & 0XFF);

        return result;
    }
}
