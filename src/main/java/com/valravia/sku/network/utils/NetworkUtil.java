package com.valravia.sku.network.utils;

import android.support.v4.util.Pair;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Check whether IP is valid
     * @param ip ip that will be checked
     * @return true for valid
     * @throws NullPointerException ip can not be null
     * @throws IllegalArgumentException ip can not be blank
     */
    public static boolean isValidIP(final String ip) {
        if (ip == null) {
            throw new NullPointerException("IP can not be null");
        }
        if (ip.length() == 0) {
            throw new IllegalArgumentException("IP can not be blank");
        }
        return ip.matches("^(\\d{1}|[1-9]{1}\\d{1}|1\\d\\d|2[0-4]\\d|25[0-5])" +
                "\\.(\\d{1}|[1-9]{1}\\d{1}|1\\d\\d|2[0-4]\\d|25[0-5])" +
                "\\.(\\d{1}|[1-9]{1}\\d{1}|1\\d\\d|2[0-4]\\d|25[0-5])" +
                "\\.(\\d{1}|[1-9]{1}\\d{1}|1\\d\\d|2[0-4]\\d|25[0-5])$");
    }

    /**
     * 获取Broadcast Address和本地IPv4地址.
     * @return 这里返回pair的第一个参数是Broadcast Address, 参数Local IPv4 Address
     */
    public static Pair<String, String> obtainUniqueIPv4BroadcastAddressAndIPv4Address() throws SocketException {
        // A setting may name the pair, e.g. 127.255.255.255 and 127.0.0.1 to scan on loopback.
        String broadcast = System.getProperty("sku.scan.broadcast");
        if (broadcast != null) {
            return Pair.create(broadcast, System.getProperty("sku.scan.local", "127.0.0.1"));
        }
        Enumeration<NetworkInterface> enumerationInterfaces = NetworkInterface.getNetworkInterfaces();

        while (enumerationInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = enumerationInterfaces.nextElement();
            List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
            for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                Short prefixLength = interfaceAddress.getNetworkPrefixLength();
                InetAddress broadcastAddr = interfaceAddress.getBroadcast();
                InetAddress interfaceIPv4Addr = interfaceAddress.getAddress();

                if (broadcastAddr != null && prefixLength <= 32 && interfaceIPv4Addr != null) {
                    return Pair.create(broadcastAddr.getHostAddress(), interfaceIPv4Addr.getHostAddress());
                }
            }
        }

        return null;
    }
}
