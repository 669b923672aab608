package com.pelrelio.myutil;

/**
 * IPv4 addresses as ints in Android's order (DhcpInfo: the first octet in the lowest byte).
 */
public class IpAddressConverter {

    public static int swapIpByteOrder(int ip) {
        return Integer.reverseBytes(ip);
    }

    public static int convert(int ip) {
        return swapIpByteOrder(ip);
    }

    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    public static int ipToInt(String ip) {
        String[] p = ip.split("\\.");
        return Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16
                | Integer.parseInt(p[3]) << 24;
    }
}
