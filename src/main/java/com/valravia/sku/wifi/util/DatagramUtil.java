/*
 * Builds the byte frames sent to devices over TCP and UDP. Every frame follows one layout: a head
 * byte, a length byte, four bytes of timestamp (TCP) or object ID (UDP), a command code, an
 * optional payload, and a trailing additive checksum from ByteUtil.CRC. The command builders turn
 * their arguments into a payload and pass it through the short wrapTCPCommand overload, which
 * supplies head 0x7E, length = payload + 5 and the current UTC timestamp; the UDP overloads chain
 * the same way with head 0x7D. wrapTCPHeartbeat and scanPanel assemble fixed frames by hand in the
 * same layout.
 */
package com.valravia.sku.wifi.util;

import android.util.Pair;

import com.valravia.common.utils.ArgsUtil;
import com.valravia.sku.wifi.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UDP/TCP指令集
 */
public final class DatagramUtil {

    private DatagramUtil() {
        // Throwing here as well as being private means even reflective construction fails.
        throw new UnsupportedOperationException("The utility class can not be initiated");
    }

    //////////////////
    /// TCP指令集  ///
    //////////////////

    /**
     * 封装 TCP 指令
     */
    public static byte[] wrapTCPCommand(final byte headFrame, final byte length, final byte[] timeStamp, final byte commandCode, final byte[] commandData) {
        // Bytes 2–5 of the frame are copied from timeStamp[0..3].
        ArgsUtil.checkThenThrow4FixLength(timeStamp, 4);

        // 初始化一个指令包
        int commandLength = 8;
        if (commandData != null && commandData.length != 0) {
            commandLength += commandData.length;
        }
        byte[] commandFrame = new byte[commandLength];

        // 标识字节
        commandFrame[0] = headFrame;
        // 指令长度
        commandFrame[1] = length;
        // 时间戳
        commandFrame[2] = timeStamp[0];
        commandFrame[3] = timeStamp[1];
        commandFrame[4] = timeStamp[2];
        commandFrame[5] = timeStamp[3];
        // 指令码
        commandFrame[6] = commandCode;

        // 指令内容
        if (commandData != null && commandData.length != 0) {
            // The payload fills indices 7 up to the byte before the checksum slot.
            int i = 7;
            for (int j = 0; j < commandData.length; j++) {
                commandFrame[i] = commandData[j];
                i++;
            }
        }

        // 校验和
        commandFrame[commandFrame.length - 1] = 0;
        byte crc = ByteUtil.CRC(Arrays.copyOfRange(commandFrame, 0, commandFrame.length));
        commandFrame[commandFrame.length - 1] = crc;
        return commandFrame;
    }

    public static byte[] wrapTCPCommand(final byte length, final byte[] timeStamp, final byte commandCode,final byte[] commandData) {
        // TCP head byte, the same one wrapTCPHeartbeat writes.
        final byte headFrame = (byte) 0x7E;
        return wrapTCPCommand(headFrame, length, timeStamp, commandCode, commandData);
    }

    public static byte[] wrapTCPCommand(final byte order, final byte[] parameter) {
        // Length is payload size plus 5, e.g. 5 for no payload, 6 for one byte, 65 for 60 bytes;
        // the byte cast wraps beyond 250 payload bytes.
        byte length = (parameter == null || parameter.length == 0) ? (byte) 0x05 : (byte)(parameter.length + 0x05);
        return wrapTCPCommand(length, ByteUtil.timeStamp4UTC(), order, parameter);
    }

    /**
     * 查询当前IP地址
     */
    public static byte[] selectThingIP() {
        // No payload, so an 8-byte frame with length 5.
        return wrapTCPCommand(Constants.CMD_LOOK_FOR_THING_IP, null);
    }

    /**
     * 绑定静态IP地址
     */
    @Deprecated
    public static byte[] bindStaticIP(String ip, String net, String gateway) {
        if (ip == null) {
            throw new NullPointerException("The parameter ip is null");
        }
        if (net == null) {
            throw new NullPointerException("The parameter mask is null");
        }
        if (gateway == null) {
            throw new NullPointerException("The parameter gateway");
        }
        //所有长度统一为20个字节，不足的补0
        byte[] data = new byte[60];
        byte[] ipData = ip.getBytes();
        byte[] netData = net.getBytes();
        byte[] gatewayData = gateway.getBytes();

        System.arraycopy(ipData, 0, data, 0, ipData.length);

        System.arraycopy(netData, 0, data, 20, netData.length);

        System.arraycopy(gatewayData, 0, data, 40, gatewayData.length);

        return wrapTCPCommand(Constants.CMD_STATIC_IP_BINDING, data);
    }

    /**
     * 修改设备名
     */
    public static byte[] modifyDeviceName(String name) throws IndexOutOfBoundsException {

        // The name goes into a 32-byte zero-filled field; the check below requires fewer than 32
        // encoded bytes so at least one trailing 0 ends it, e.g. "Kitchen" is 7 bytes plus 25
        // zeros in a 40-byte frame.
        byte[] data = new byte[32];
        byte[] srcArray = name.getBytes();
        if (srcArray.length >= data.length) {
            throw new IndexOutOfBoundsException("The length of parameter name is too long");
        }
        System.arraycopy(srcArray, 0, data, 0, srcArray.length);

        return wrapTCPCommand(Constants.CMD_MODIFY_THING_NAME, data);
    }

    /**
     * 配置所有开关唤醒延时定义
     * @param open          true - 打开， false - 关上
     * @param byteArray     延时数据
     * @param length        长度
     */
    public static byte[] allOpenOrCloseDelayConfig(boolean open, byte[] byteArray, int length)
            throws NullPointerException, IndexOutOfBoundsException, IllegalArgumentException {
        ArgsUtil.checkThenThrow4FixLength(byteArray, length);

        // The flag only chooses between the open and close command codes; the payload is the same
        // array.
        byte commandCode = open ? Constants.CMD_ALL_OPEN_DELAY_CONFIG : Constants.CMD_ALL_CLOSE_DELAY_CONFIG;
        return wrapTCPCommand(commandCode, byteArray);
    }

    /**
     * 配置按键背景颜色
     */
    public static byte[] keyBackgroundLightColorConfig(List<Pair<Byte, Byte>> colorArray) {
        ArgsUtil.checkThenThrowIfNull(colorArray);
        // Pairs are flattened as first, second per entry.
        byte[] byteArray = bytePairList2ByteArray(colorArray);

        byte commandCode = Constants.CMD_CONFIGURE_KEY_BACKGROUND_COLOR;
        return wrapTCPCommand(commandCode, byteArray);
    }

    public static byte[] keyBackgroundLightColorConfig(byte index, byte color) {
        // Wraps one pair in a list to reuse the list version, giving the payload {index, color}
        // and a 10-byte frame.
        Pair<Byte, Byte> pair = Pair.create(index, color);
        List<Pair<Byte, Byte>> pairArray = new ArrayList<>(1);
        pairArray.add(pair);
        return keyBackgroundLightColorConfig(pairArray);
    }


    /**
     * 配置按键背景灯效
     */
    public static byte[] keyEffectConfig(byte set) {
        final byte commandCode = Constants.CMD_CONFIGURE_KEY_BACKGROUND_EFFECT;
        // One-byte payload: a 9-byte frame with length 6.
        return wrapTCPCommand(commandCode, new byte[]{ set });
    }

    /**
     * 控制通道状态
     */
    public static byte[] ctrlChannelState(List<Pair<Byte, Byte>> channelData) {
        // Unlike keyBackgroundLightColorConfig there is no null check here; a null list fails
        // inside bytePairList2ByteArray.
        byte[] commandData = bytePairList2ByteArray(channelData);

        byte commandCode = Constants.CMD_CONTROL_CHANNEL_STATE;
        return wrapTCPCommand(commandCode, commandData);
    }

    public static byte[] ctrlChannelState(int channel, boolean isEnable) {
        // The channel keeps only its low 8 bits; the state is 1 for enabled, 0 otherwise.
        byte[] commandData = new byte[]{ (byte) channel, (byte) (isEnable ? 0x01 : 0x00) };

        byte commandCode = Constants.CMD_CONTROL_CHANNEL_STATE;
        return wrapTCPCommand(commandCode, commandData);
    }

    /**
     * 配置声控开关
     * @param open true - 打开，false - 关闭
     */
    public static byte[] voiceSwitchConfig(boolean open) {
        // A single byte, 1 for on and 0 for off.
        byte[] byteArray = boolean2ByteArray(open);

        byte commandCode = Constants.CMD_CONFIGURE_VOICE_SWITCH;
        return wrapTCPCommand(commandCode, byteArray);
    }

    /**
     * 配置声控应答开关
     * @param open true - 打开，false - 关闭
     */
    public static byte[] voiceAnswerSwitchConfig(boolean open) {
        byte[] byteArray = boolean2ByteArray(open);

        byte commandCode = Constants.CMD_CONFIGURE_VOICE_ANSWER_SWITCH;
        return wrapTCPCommand(commandCode, byteArray);
    }

    /**
     * 配置按键背景灯开关
     * @param open true - 打开，false - 关闭
     */
    public static byte[] keyBackgroundLampSwitchConfig(boolean open) {
        byte[] byteArray = boolean2ByteArray(open);

        byte commandCode = Constants.CMD_CONTROL_BACKGROUND_LIGHT_SWITCH;
        return wrapTCPCommand(commandCode, byteArray);
    }

    /**
     * 配置声控表
     */
    public static byte[] voiceSwitchTimingConfig(boolean sunday, boolean monday, boolean tuesday,
                                                boolean wednesday, boolean thursday, boolean friday,
                                                boolean saturday, int startHour, int startMinute,
                                                int endHour, int endMinute) {
        // Eleven bytes: seven day flags starting with Sunday, then start hour, start minute, end
        // hour and end minute, each cut to 8 bits; the frame is 19 bytes with length 16.
        byte[] byteArray = new byte[]{
                (byte) (sunday ? 1 : 0), (byte) (monday ? 1 : 0), (byte) (tuesday ? 1 : 0),
                (byte) (wednesday ? 1 : 0), (byte) (thursday ? 1 : 0), (byte) (friday ? 1 : 0),
                (byte) (saturday ? 1 : 0), (byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute };

        byte commandCode = Constants.CMD_CONFIGURE_VOICE_SWITCH_TIMER;
        return wrapTCPCommand(commandCode, byteArray);
    }

    /**
     * 配置声控指令
     */
    public static byte[] voiceCommandConfig(List<? extends Pair<Byte, Byte>> cmdArray) {
        // Each pair contributes two payload bytes in order.
        byte[] resultArray = bytePairList2ByteArray(cmdArray);
        byte commandCode = Constants.CMD_CONFIGURE_THING_VOICE_COMMAND;
        return wrapTCPCommand(commandCode, resultArray);
    }

    private static byte[] bytePairList2ByteArray(final List<? extends Pair<Byte, Byte>> pairList) {
        // Two bytes per pair, so byteIndex advances by 2, e.g. [(1, 0x10), (2, 0x20)] gives {1,
        // 0x10, 2, 0x20}; a null first or second fails on unboxing.
        byte[] resultArray = new byte[pairList.size() << 1];
        for (int pairIndex = 0, length = pairList.size(), byteIndex = 0; pairIndex < length; pairIndex++, byteIndex = byteIndex + 2) {
            Pair<Byte, Byte> pair = pairList.get(pairIndex);
            resultArray[byteIndex] = pair.first;
            resultArray[byteIndex + 1] = pair.second;
        }
        return resultArray;
    }

    /**
     * 默认心跳包
     */
    public static byte[] wrapTCPHeartbeat() {
        // Same layout and size as wrapTCPCommand(CMD_HEARTBEAT, null): 8 bytes, length 5, no
        // payload.
        byte[] heartbeatDatagram = new byte[8];
        // 标识字节（默认）
        heartbeatDatagram[0] = (byte) 0x7E;
        // 指令长度（默认）
        heartbeatDatagram[1] = (byte) 0x05;
        // 时间戳
        byte[] timeStamp = ByteUtil.timeStamp4UTC();
        heartbeatDatagram[2] = timeStamp[0];
        heartbeatDatagram[3] = timeStamp[1];
        heartbeatDatagram[4] = timeStamp[2];
        heartbeatDatagram[5] = timeStamp[3];
        // 指令码（心跳包）
        heartbeatDatagram[6] = Constants.CMD_HEARTBEAT;
        // 校验和
        heartbeatDatagram[7] = 0;
        // The slot was zeroed first, so the sum over all eight bytes covers only the first seven.
        heartbeatDatagram[7] = ByteUtil.CRC(heartbeatDatagram);

        return heartbeatDatagram;
    }

    /////////////////////
    //////////////////////
    /// UDP指令集  ///
    //////////////////////
    /////////////////////
    
    public static byte[] wrapUDPCommand(final byte headFrame, final byte length, final byte[] objectID, final byte commandCode, final byte[] commandData) {
        // Eight fixed bytes plus the payload; a null payload and an empty one both give 8 bytes.
        int commandLength = 8;
        if (commandData != null) {
            commandLength += commandData.length;
        }
        byte[] commandFrame = new byte[commandLength];

        // 标识字节
        commandFrame[0] = headFrame;
        // 指令长度
        commandFrame[1] = length;
        // 设备ID
        System.arraycopy(objectID, 0, commandFrame, 2, 4);
        // 指令码
        commandFrame[6] = commandCode;
        // 指令内容
        if (commandData != null) {
            // The payload starts at index 7, right after the command code.
            System.arraycopy(commandData, 0, commandFrame, 7, commandData.length);
        }

        // 校验和
        commandFrame[commandFrame.length - 1] = 0;
        // The checksum covers the whole frame while its own slot is zero.
        byte crc = ByteUtil.CRC(commandFrame);
        commandFrame[commandFrame.length - 1] = crc;

        return commandFrame;
    }

    public static byte[] wrapUDPCommand(final byte length, final byte[] objectID, final byte commandCode, final byte[] commandData) {
        // UDP head byte, also used by scanPanel.
        final byte headFrame = (byte) 0x7D;
        return wrapUDPCommand(headFrame, length, objectID, commandCode, commandData);
    }

    public static byte[] wrapUDPCommand(final byte[] objectID, final byte commandCode, final byte[] commandData) {
        // Length is payload size plus 5, or 5 with no payload.
        byte length = commandData != null ? (byte)(commandData.length + 0x05) : (byte) 0x05;
        return wrapUDPCommand(length, objectID, commandCode, commandData);
    }

    public static byte[] wrapUDPCommand(final byte commandCode, final byte[] commandData) {
        // The current UTC timestamp fills the four-byte object ID field.
        return wrapUDPCommand(ByteUtil.timeStamp4UTC(), commandCode, commandData);
    }

    /**
     * <p>
     * 搜索设备
     * </p>
     * 发送：
     * 0x7d 标识字节
     * 0x05 指令长度
     * 广播时间戳 4字节
     * 0xff 功能码
     * 校验和，计算前面所有字节
     *
     */
    public static byte[] scanPanel() {
        // 广播时间戳
        byte[] timeStamp = ByteUtil.timeStamp4UTC();

        // Same eight bytes as wrapUDPCommand(BROADCAST_TYPE_LOOK_FOR_DEVICE, null) would produce.
        byte[] commandFrame = new byte[] {
                // 默认标识字节 0x7D
                0x7D,
                // 指令长度为5
                0x05,
                // 广播时间戳
                timeStamp[0],
                timeStamp[1],
                timeStamp[2],
                timeStamp[3],
                // 功能码 0xff，搜索当前的以太网设备
                Constants.BROADCAST_TYPE_LOOK_FOR_DEVICE,
                // 校验和，置0，默认填充0
                0
        };
        // 校验和
        byte[] crcArray = Arrays.copyOfRange(commandFrame, 0, commandFrame.length - 1);
        // Summing only the first seven bytes gives the same result as summing all eight with the
        // zero slot.
        byte crc = ByteUtil.CRC(crcArray);
        commandFrame[commandFrame.length - 1] = crc;

        return commandFrame;
    }

    private static byte[] boolean2ByteArray(final boolean value) {
        // One byte, 1 for true and 0 for false.
        byte open = (byte) (value ? 0x01 : 0x00);
        return new byte[] { open };
    }
}
