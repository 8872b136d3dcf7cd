package com.valravia.sku.util;

/**
 * Static-only log helper. Every method ends in printCommandLog or an empty body, so nothing is
 * printed at present. To enable output, change printCommandLog alone.
 */
public final class ValraviaLog {

    private ValraviaLog() {
        // Throws rather than just being private, so an instance cannot be made even through
        // reflection.
        throw new UnsupportedOperationException();
    }


    /**
     * 打印收到消息数据后对应的心跳响应
     * @param data 收到的消息数据
     * @param ip 心跳包来自的IP
     */
    public static void printTCPHeartbeatResponseLog(byte[] data, String ip) {
        printCommandLog("(TCP) 心跳响应 (" + ip + ")", data);
    }


    /**
     * 打印TCP指令数据
     * @param data 指令数据
     */
    public static void printTCPCommandLog(byte[] data) {
        printCommandLog("（TCP）指令", data);
    }

    /**
     * 打印TCP控制指令数据
     * @param data 指令数据
     */
    public static void printTCPCtrlCommandLog(byte[] data) {
        printCommandLog("（TCP）控制指令", data);
    }

    /**
     * 打印UDP指令数据
     * @param data 指令数据
     */
    public static void printUDPCommandLog(byte[] data) {
        printCommandLog("（UDP）指令", data);
    }

    /**
     * 打印收到的消息数据对应的响应
     * @param data 收到的消息数据
     */
    public static void printTCPResponseLog(byte[] data) {
        printCommandLog("（TCP）响应", data);
    }

    /**
     * UDP响应日志，当前不输出任何内容
     * @param data 收到的消息数据
     */
    public static void printUDPResponseLog(byte[] data) {

    }

    /**
     * 数据包日志的统一入口，当前不输出任何内容
     * @param header 指令包类型
     * @param data 数据内容
     */
    public static void printCommandLog(String header, byte[] data) {

    }
}
