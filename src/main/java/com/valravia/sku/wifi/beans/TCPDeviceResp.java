/*
 * Parses one raw TCP response frame from the device into header fields, a response type, an error
 * code and a data payload. The constructor checks and splits the frame. Each obtain method then
 * reads the payload only when the response type matches the command it expects. On a mismatch it
 * returns null, a sentinel byte, or throws, depending on the method. The raw frame and the payload
 * array are handed back without copying.
 */
package com.valravia.sku.wifi.beans;

import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.ErrorCodes;
import com.valravia.sku.wifi.util.ByteUtil;
import static com.valravia.sku.wifi.ConstantKt.CMD_CURTAIN_TELECONTROL_CONFIGURE;
import static com.valravia.sku.wifi.ConstantKt.CMD_SET_PANEL_KEY_FUNCTION;

import java.util.Arrays;

public class TCPDeviceResp extends TCPDatagram {

    /**
     * 响应类型
     */
    private byte respType;

    /**
     * errorCode，可返回的错误码
     */
    private byte errorCode;

    /**
     * 原始字节流
     */
    private byte[] origin;


    /**
     * 必要构造函数
     * @param content 必要的传入Byte数组
     */
    public TCPDeviceResp(byte[] content) {
        // Frame layout: byte 0 is magic, byte 1 is length, bytes 2-5 are the timestamp, byte 6 is
        // the type, byte 7 is the error code, then come length - 6 data bytes and one CRC byte.
        if (content == null || content.length < 8) {
            throw new IllegalArgumentException("Response content is too short");
        }
        this.origin = content;
        this.magic = content[0];
        this.length = content[1];

        this.timeStamp = new byte[4];
        this.timeStamp[0] = content[2];
        this.timeStamp[1] = content[3];
        this.timeStamp[2] = content[4];
        this.timeStamp[3] = content[5];

        this.respType = content[6];
        this.errorCode = content[7];
        // The length counts the timestamp, type, error code and data (4 + 1 + 1 + data). Example:
        // length 10 gives data at indices 8-11 and the CRC at index 12, so the content needs at
        // least 13 bytes. A length byte of 0x80 or more reads as negative and is rejected.
        final int dataSize = this.length - 6;
        if (dataSize < 0 || this.length + 2 >= content.length) {
            throw new IllegalArgumentException("Response length does not match content");
        }

        this.crc = content[this.length + 2];

        this.data = new byte[dataSize];
        System.arraycopy(content, 8, this.data, 0, dataSize);
    }



    /**
     * 获取语音指令
     * @return 语音指令
     */
    public byte[] obtainVoiceCommand() {
        if (this.errorCode != ErrorCodes.ERR_CODE_SUCCESS) {
            return null;
        }
        // The data holds two-byte pairs, and only the second byte of each pair is kept: {a, b, c,
        // d} yields {b, d}. A non-success error code yields null.
        final byte[] voiceCommand = new byte[this.data.length >> 1];
        for (int i = 0; i < this.data.length; i += 2) {
            voiceCommand[i >> 1] = this.data[i + 1];
        }
        return voiceCommand;
    }

    /**
     * 获取IP信息
     * @return 如果是IP命令响应，则返回字符串，否则返回null
     */
    public String obtainIP() {
        if (this.respType != Constants.CMD_LOOK_FOR_THING_IP && this.respType != Constants.CMD_STATIC_IP_BINDING) {
            return null;
        }
        // IP, mask and gateway each take a fixed 20-byte slot (0-20, 20-40, 40-60).
        // Arrays.copyOfRange pads with zero bytes when the data ends inside a slot.
        return ByteUtil.byteArray2String(Arrays.copyOfRange(this.data, 0, 20));
    }

    /**
     * 获取MASK信息
     * @return 如果是IP命令响应，则返回字符串，否则返回null
     */
    public String obtainMask() {
        if (this.respType != Constants.CMD_LOOK_FOR_THING_IP && this.respType != Constants.CMD_STATIC_IP_BINDING) {
            return null;
        }
        return ByteUtil.byteArray2String(Arrays.copyOfRange(this.data, 20, 40));
    }

    /**
     * 获取网关信息
     * @return 如果是IP命令响应，则返回字符串，否则返回null
     */
    public String obtainGateway() {
        if (this.respType != Constants.CMD_LOOK_FOR_THING_IP && this.respType != Constants.CMD_STATIC_IP_BINDING) {
            return null;
        }
        return ByteUtil.byteArray2String(Arrays.copyOfRange(this.data, 40, 60));
    }

    /**
     * 获取设备名称
     * @return 如果是机壳名称修改响应，则返回字符串，否则返回null
     */
    public String obtainDeviceName() {
        if (this.respType != Constants.CMD_MODIFY_THING_NAME) {
            return null;
        }
        return ByteUtil.byteArray2String(this.data);
    }

    /**
     * 获取所有通道延时配置，所有通道配置打开延时时间
     * @return 如果当前是所有通道延时打开的响应，则返回Byte数组，否则返回null
     */
    public byte[] obtainAllOpenDelayConfig() {
        if (this.respType != Constants.CMD_ALL_OPEN_DELAY_CONFIG) {
            return null;
        }
        // Returns the internal array, not a copy, so the caller's changes alter this response.
        return this.data;
    }

    /**
     * 获取所有通道延时配置，所有通道配置关闭延时时间
     * @return 如果当前是所有通道延时关闭的响应，则返回Byte数组，否则返回null
     */
    public byte[] obtainAllCloseDelayConfig() {
        if (this.respType != Constants.CMD_ALL_CLOSE_DELAY_CONFIG) {
            return null;
        }
        return this.data;
    }

    /**
     * 获取所有背光灯特效
     * @return 如果当前是背光灯特效响应，则返回byte数据，否则返回-1
     */
    public byte obtainAllKeysBackgroundEffect() {
        if (this.respType == Constants.CMD_CONFIGURE_KEY_BACKGROUND_EFFECT) {
            return this.data[0];
        }
        // 0xff is the byte -1, which marks a response of another type.
        return (byte) 0xff;
    }

    /**
     * 获取背灯开关状态
     * @return true：开；false：关
     */
    public boolean obtainBackgroundLampSwitchState() {
        if (this.respType != Constants.CMD_CONTROL_BACKGROUND_LIGHT_SWITCH) {
            // A mismatched type throws instead of returning a sentinel; only a data byte of
            // exactly 0x01 reads as on.
            throw new UnsupportedOperationException("You can't get the state of background lamp switch here");
        }
        return this.data[0] == 0x01;
    }

    /**
     * 获取语音控制开关状态
     * 只有在设置了怎样的状态后，机壳才会返回里面所包含的数据
     * 所以外界不要轻易使用这个方法去获取数据
     * 对于响应是语音控制开关的回复，若是开，则data是0x01，否则是0x00
     * @return true：开；false：关
     */
    public boolean obtainVoiceSwitchState() {
        if (this.respType != Constants.CMD_CONFIGURE_VOICE_SWITCH) {
            throw new UnsupportedOperationException("You can't get the state of voice switch here");
        }
        return this.data[0] == 0x01;
    }

    /**
     * 获取语音控制反馈开关状态
     * 外界不要轻易使用这个方法去获取数据
     * @return true：开；false：关
     */
    public boolean obtainVoiceAnswerSwitchState() {
        if (this.respType != Constants.CMD_CONFIGURE_VOICE_ANSWER_SWITCH) {
            throw new UnsupportedOperationException("You can't get the state of voice response switch here");
        }
        return this.data[0] == 0x01;
    }

    /**
     * 获取通道状态，外界自行调用，不绑定命令执行
     * @return 各通道状态
     */
    public int[] obtainChannelStates() {
        // The data holds (channel, state) pairs with the states at odd indices: {c1, s1, c2, s2}
        // gives {s1, s2}. The response type is not checked here.
        final int[] states = new int[this.data.length / 2];
        for (int i = 1; i < this.data.length; i+=2) {
            states[i / 2] = this.data[i];
        }
        return states;
    }

    /**
     * 判断全部通道状态是否是开，
     * <br>索引为1，或者是奇数位，是存放通道状态的地方
     * @return true：所有通道状态都为开；false：存在有状态为关的通道
     */
    public boolean isAllChannelStatesOn() {
        if (this.data == null) {
            return false;
        }
        // Any zero state at an odd index means off. Empty data has no pairs, so it counts as all
        // on.
        for (int i = 1; i < this.data.length; i +=2) {
            if (this.data[i] == 0) {
                return false;
            }
        }
        return true;
    }



    /**
     * 获取当前窗帘配置数量
     * @return 当前窗帘配置数量，如果响应类型不符则返回Byte的最小值
     */
    public byte obtainCurtainCountConfigured() {
        // Byte.MIN_VALUE (-128) marks a non-matching response.
        if (this.respType != CMD_CURTAIN_TELECONTROL_CONFIGURE) {
            return Byte.MIN_VALUE;
        }
        return this.data[0];
    }


    /**
     * 获取按键功能配置的响应数据
     * @return 响应的前两个字节，响应类型不符时均为Byte的最小值
     */
    public byte[] obtainKeyFunctionConfiguredResp() {
        // Builds a fresh array on each call; both bytes stay at Byte.MIN_VALUE when the type does
        // not match.
        final byte[] ret = {Byte.MIN_VALUE, Byte.MIN_VALUE};
        if (this.respType != CMD_SET_PANEL_KEY_FUNCTION) {
            return ret;
        }
        ret[0] = this.data[0];
        ret[1] = this.data[1];
        return ret;
    }


    /**
     * 获取响应类型
     * @return 响应类型
     */
    public byte getRespType() {
        return respType;
    }

    /**
     * 获取errorCode
     * @return 错误码
     */
    public byte getErrorCode() {
        return errorCode;
    }

    /**
     * 获取原始比特流
     * @return 原始字节比特流
     */
    public byte[] getOrigin() {
        // Returns the same array that was passed to the constructor.
        return origin;
    }
}
