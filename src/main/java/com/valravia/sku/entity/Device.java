/*
 * Models a networked device with keys and switch channels. The byte-array constructor decodes a
 * status body into fields, in this order: versions, type, name, network addresses, per-key colour
 * and voice codes, voice switches and schedule, and per-channel states and delays, then an
 * optional panel tail. Instances move between Android components through Parcelable, so the writer
 * and the Parcel constructor must keep the same field order and the same array lengths. Event
 * handling copies open or close delay tables from another instance with the same IP. The curtain
 * helpers derive and check a curtain code from the functions of keys 3 and 4, and static helpers
 * turn command bytes into display text.
 */
package com.valravia.sku.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.sku.R;
import com.valravia.sku.device.events.DeviceStateChangedEvent;
import com.valravia.sku.utils.StringUtilKt;
import com.valravia.sku.wifi.ConstantKt;
import com.valravia.sku.wifi.Constants;
import com.valravia.sku.wifi.util.ByteUtil;

import java.util.Arrays;
import java.util.Objects;

/**
 * A mutable value object whose equals and hashCode read almost every field, so an instance stored
 * in a hash set or map must not be changed through its setters while it is stored.
 */
public class Device implements Parcelable {
    public static final String TYPE_APANEL_LN03_A = "APanel-LN03-A";
    public static final String TYPE_APANEL_LN03_B = "APanel-LN03-B";
    public static final String TYPE_APANEL_LN03_BF = "APanel-LN03-BF";
    public static final String TYPE_APANEL_LN03_AF = "APanel-LN03-AF";
    public static final String TYPE_APANEL_LN03_C = "APanel-LN03-C";

    /**
     * Colour codes 0 to 6 for a key's background light.
     */
    public static final byte KEY_BACKGROUND_LIGHT_COLOR_WHITE = 0;
    public static final byte KEY_BACKGROUND_LIGHT_COLOR_RED = 1;
    public static final byte KEY_BACKGROUND_LIGHT_COLOR_GREEN = 2;
    public static final byte KEY_BACKGROUND_LIGHT_COLOR_BLUE = 3;
    public static final byte KEY_BACKGROUND_LIGHT_COLOR_YELLOW = 4;
    public static final byte KEY_BACKGROUND_LIGHT_COLOR_CYAN = 5;
    public static final byte KEY_BACKGROUND_LIGHT_COLOR_FUCHSIN = 6;

    /**
     * Effect codes 0 to 4 for the key background light.
     */
    public static final byte KEY_BACKGROUND_LIGHT_EFFECT_NO = 0;
    public static final byte KEY_BACKGROUND_LIGHT_EFFECT_SINGLE_COLOR_RACE_LAMP = 1;
    public static final byte KEY_BACKGROUND_LIGHT_EFFECT_MULTI_COLOR_RACE_LAMP = 2;
    public static final byte KEY_BACKGROUND_LIGHT_EFFECT_SINGLE_COLOR_BREATH_LAMP = 3;
    public static final byte KEY_BACKGROUND_LIGHT_EFFECT_MULTI_COLOR_BREATH_LAMP = 4;

    /**
     * isAllChannelStatesOn tests states against OFF and isAllChannelStatesOff tests them against
     * ON, so a state of any other value counts as on in the first and as not on in the second.
     */
    public static final byte CHANNEL_SWITCH_STATE_OFF = 0;
    public static final byte CHANNEL_SWITCH_STATE_ON = 1;

    /**
     * The value 1 also decodes the background lamp switch, both in the body constructor and in
     * setBackgroundLampSwitch(byte).
     */
    public static final byte VOICE_SWITCH_STATE_OFF = 0;
    public static final byte VOICE_SWITCH_STATE_ON = 1;

    public static final byte VOICE_ANSWER_SWITCH_STATE_OFF = 0;
    public static final byte VOICE_ANSWER_SWITCH_STATE_ON = 1;

    /**
     * Voice command codes 0x00 to 0x1B, each turned into display text by getKeyVoiceTextByCommand.
     */
    public static final byte CHANNEL_VOICE_CMD_N_ROAD = 0x00;
    public static final byte CHANNEL_VOICE_CMD_MAIN_LAMP = 0x01;
    public static final byte CHANNEL_VOICE_CMD_FLUSH_LAMP = 0x02;
    public static final byte CHANNEL_VOICE_CMD_SPOT_LAMP = 0x03;
    public static final byte CHANNEL_VOICE_CMD_LAMP_BAND = 0x04;
    public static final byte CHANNEL_VOICE_CMD_DROP_LAMP = 0x05;
    public static final byte CHANNEL_VOICE_CMD_WALL_LAMP = 0x06;
    public static final byte CHANNEL_VOICE_CMD_BALCONY_LAMP = 0x07;
    public static final byte CHANNEL_VOICE_CMD_CEILING_LAMP = 0x08;
    public static final byte CHANNEL_VOICE_CMD_FLUORESCENT_LAMP = 0x09;
    public static final byte CHANNEL_VOICE_CMD_CORRIDOR_LAMP = 0x0A;
    public static final byte CHANNEL_VOICE_CMD_KITCHEN_LAMP = 0x0B;
    public static final byte CHANNEL_VOICE_CMD_FLUORESCENCE_LAMP = 0x0C;
    public static final byte CHANNEL_VOICE_CMD_TABLE_LAMP = 0x0D;
    public static final byte CHANNEL_VOICE_CMD_FLOOR_LAMP = 0x0E;
    public static final byte CHANNEL_VOICE_CMD_FLAT_PANEL_LAMP = 0x0F;
    public static final byte CHANNEL_VOICE_CMD_BATHROOM_LAMP = 0x10;
    public static final byte CHANNEL_VOICE_CMD_MIRROR_FRONT_LAMP = 0x11;
    public static final byte CHANNEL_VOICE_CMD_TRACK_LAMP = 0x12;
    public static final byte CHANNEL_VOICE_CMD_BEDSIDE_LAMP = 0x13;
    public static final byte CHANNEL_VOICE_CMD_DESK_LAMP = 0x14;
    public static final byte CHANNEL_VOICE_CMD_CRYSTAL_LAMP = 0x15;
    public static final byte CHANNEL_VOICE_CMD_STAIR_LAMP = 0x16;
    public static final byte CHANNEL_VOICE_CMD_LANDSCAPE_LAMP = 0x17;
    public static final byte CHANNEL_VOICE_CMD_BACKGROUND_LAMP = 0x18;
    public static final byte CHANNEL_VOICE_CMD_READING_LAMP = 0x19;
    public static final byte CHANNEL_VOICE_CMD_WARDROBE_LAMP = 0x1A;
    public static final byte CHANNEL_VOICE_CMD_ROAD_LAMP = 0x1B;



    /**
     * The seven strings are decoded as fixed-width text fields of the body; equals and hashCode
     * dereference them, so they must be set before either is used.
     */
    private String name;
    private String type;
    private String hwver;
    private String swver;
    private String ip;
    private String netmask;
    private String gateway;
    /**
     * A signed count taken from body byte 128. The parcel reader allocates keyColor, keyVoice and
     * panelKeyFunctions with exactly this length.
     */
    private int keyAmount;
    private int[] keyColor;

    /**
     * A single byte that sits between the key colours and the key voice codes.
     */
    private int effect;
    private int[] keyVoice;
    private boolean backgroundLampSwitch;
    private boolean voiceSwitch;

    private boolean voiceRespSwitch;

    /**
     * Seven bytes, read after the three switch bytes; the parcel reader allocates exactly seven.
     */
    private byte[] voiceFuncWeeks;
    /**
     * Both times come from two body bytes each, converted by ByteUtil.byteArray2Int4Time.
     */
    private int voiceOpenTime;
    private int voiceCloseTime;
    /**
     * Sets the length of the three channel arrays and bounds their loops in equals, hashCode and
     * changeStatesByDeviceStateChangedEvent.
     */
    private int channelAmount;
    private int[] channelState;
    private int[] channelOpenDelay;
    private int[] channelCloseDelay;

    //区别于其他设备，面板额外的属性如下
    private final String localMacAddress;
    /**
     * Curtain code 0 to 3, taken from the panel tail or from updateCurtainCountInControlling.
     * Codes 1 and 2 each mark one key-function value and 3 marks both;
     * getRealCurtainCountInControlling turns the code into a count.
     */
    private byte curtainCountInControlling;
    private byte countOfExtendingPanelBound;
    /**
     * One function byte per key; it stays null when the body is too short to hold all of them, and
     * equals treats null as a distinct state.
     */
    private byte[] panelKeyFunctions;
    /**
     * Always created with two null slots, because the parcel reader fills an existing array and
     * needs its length to equal the written one.
     */
    private String[] boundExtendPanelMacs = new String[2];
    /**
     * The last byte of the panel tail; it keeps 0 when the body does not reach it.
     */
    private byte panelSystemState;


    /**
     * Leaves every string, and every array except boundExtendPanelMacs, null, with keyAmount and
     * channelAmount at zero. Callers must fill the fields through setters before equals or
     * hashCode dereference them. localMacAddress stays null for good.
     */
    public Device(){
        super();
        localMacAddress = null;
        panelSystemState = 0;
    }

    /**
     * Uses key as an index into the main_panel_key_functions string array resource; a key outside
     * that array throws ArrayIndexOutOfBoundsException.
     */
    public static String obtainCorrespondingKeyFunction(Context context, int key) {
        return context.getResources().getStringArray(R.array.main_panel_key_functions)[key];
    }

    /**
     * Applies another instance's delay table to this one only when both hold the same IP string; a
     * different IP leaves this object untouched.
     */
    public void changeStatesByDeviceStateChangedEvent(DeviceStateChangedEvent event){
        Device changed = event.getDevice();
        byte cmd = event.getCommand();

        // changed.ip is dereferenced here, so the event's device must carry an IP.
        if(!changed.ip.equals(ip)){
            return;
        }

        // Only the two delay-config commands change state, and other commands match no case. The
        // copy takes channelAmount entries of this instance, so the event device's array must be
        // at least that long or arraycopy throws IndexOutOfBoundsException.
        switch (cmd){
            case Constants.CMD_ALL_OPEN_DELAY_CONFIG:
                System.arraycopy(changed.channelOpenDelay, 0, channelOpenDelay, 0, channelAmount);
                break;
            case Constants.CMD_ALL_CLOSE_DELAY_CONFIG:
                System.arraycopy(changed.channelCloseDelay, 0, channelCloseDelay, 0, channelAmount);
               break;
        }
    }

    /**
     * Decodes a body that is fixed up to the channel blocks and optional after them. Bytes 0-1 and
     * 2-3 hold the hardware and software versions, 4-35 the type, 36-67 the name, 68-87 the IP,
     * 88-107 the netmask, 108-127 the gateway, and byte 128 the key count k.
     */
    public Device(byte[] body){
        hwver = StringUtilKt.parseVersion(ByteUtil.byteArray2Int(Arrays.copyOfRange(body, 0, 2)));
        swver = StringUtilKt.parseVersion(ByteUtil.byteArray2Int(Arrays.copyOfRange(body, 2, 4)));
        type = ByteUtil.byteArray2String(Arrays.copyOfRange(body, 4, 36));
        name = ByteUtil.byteArray2String(Arrays.copyOfRange(body, 36, 68));
        ip = ByteUtil.byteArray2String(Arrays.copyOfRange(body, 68, 88));
        netmask = ByteUtil.byteArray2String(Arrays.copyOfRange(body, 88, 108));
        gateway = ByteUtil.byteArray2String(Arrays.copyOfRange(body, 108, 128));
        //keycolor
        if (body.length < 129) {
            throw new IllegalArgumentException("device body too short: " + body.length);
        }
        keyAmount = body[128];
        // After byte 128 come k colour bytes, one effect byte, k voice bytes, three switch bytes,
        // seven schedule bytes, two two-byte times and the channel count, which is 2k + 16 bytes.
        // With k = 6 the body needs at least 157 bytes. A negative count, from a byte of 0x80 or
        // above, is also rejected.
        if (keyAmount < 0 || body.length < 129 + 2 * keyAmount + 16) {
            throw new IllegalArgumentException("invalid key amount: " + keyAmount);
        }
        keyColor = new int[keyAmount];
        // offset runs from 129 to 128 + k while i indexes the array from 0.
        for (int i = 0, offset = 129; offset < 129 + keyAmount; offset ++, i++) {
            keyColor[i] = body[offset];
        }

        //effect
        effect = body[129 + keyAmount];

        //keyvoice
        keyVoice = new int[keyAmount];
        // Voice codes start right after the single effect byte at 129 + k.
        for (int i = 0, offset = 129 + keyAmount + 1; i < keyAmount; offset++, i++) {
            keyVoice[i] = body[offset];
        }

        //背景灯开关状态
        backgroundLampSwitch = body[129 + 2 * keyAmount + 1] == VOICE_SWITCH_STATE_ON;

        //语音开关状态
        voiceSwitch = body[129 + 2 * keyAmount + 2] == VOICE_SWITCH_STATE_ON;

        //语音应答开关状态
        voiceRespSwitch = body[129 + 2 * keyAmount + 3] == VOICE_ANSWER_SWITCH_STATE_ON;

        //语音功能星期
        voiceFuncWeeks = new byte[7];
        // Seven schedule bytes sit at 129 + 2k + 4 through 129 + 2k + 10; the open time follows at
        // +11 and the close time at +13.
        for (int i = 0, offset = 129 + 2 * keyAmount + 4; i < 7; offset++, i++) {
            voiceFuncWeeks[i] = body[offset];
        }

        //语音开启时间
        voiceOpenTime = ByteUtil.byteArray2Int4Time(new byte[]{body[129 + 2 * keyAmount + 11], body[129 + 2 * keyAmount + 12]});

        //语音关闭时间
        voiceCloseTime = ByteUtil.byteArray2Int4Time(new byte[]{body[129 + 2 * keyAmount + 13], body[129 + 2 * keyAmount + 14]});

        // The channel count c is at 129 + 2k + 15, and base is the byte after it, 157 when k = 6.
        channelAmount = body[129 + 2 * keyAmount + 15];
        int base = 129 + 2 * keyAmount + 16;
        // Three blocks of c bytes follow: all states, then all open delays, then all close delays,
        // so the body needs base + 3c bytes.
        if (channelAmount < 0 || body.length < base + 3 * channelAmount) {
            throw new IllegalArgumentException("invalid channel amount: " + channelAmount);
        }
        channelState = new int[channelAmount];
        channelOpenDelay = new int[channelAmount];
        channelCloseDelay = new int[channelAmount];

        // Entry i of each block lies i bytes into that block; with base 157 and c = 4, channel 1
        // reads bytes 158, 162 and 166.
        for (int i = 0, offset = 0; i < channelAmount; i++, offset++) {
            channelState[i] = body[base + offset];
            channelOpenDelay[i] = body[base + channelState.length + offset];
            channelCloseDelay[i] = body[base + channelState.length * 2 + offset];
        }

        //如果是面板，则额外进行面板对应的处理：MAC 地址（6 字节）之后依次为窗帘数量、扩展面板绑定数量
        int tailOffset = base + channelState.length * 3;
        // From tailOffset the tail holds six MAC bytes, the curtain code, the extension-panel
        // count, k key-function bytes, two six-byte MACs and a system-state byte. Each part is
        // read only if the body reaches it, and a missing part keeps its default. With base 157, k
        // = 6 and c = 4 the tail starts at 169 and a full body is 196 bytes.
        if(tailOffset + 6 < body.length ){
            this.curtainCountInControlling = body[tailOffset + 6];
        }

        // localMacAddress is final, so each branch must assign it exactly once.
        if(tailOffset + 6 <= body.length ) {
            byte[] macBytes = new byte[6];
            System.arraycopy(body, tailOffset, macBytes, 0, 6);
            this.localMacAddress = ByteUtil.toMacAddress(macBytes);
        } else {
            this.localMacAddress = null;
        }
        // Offsets advance by the full width of each part whether or not it was read, so every
        // later part keeps its fixed position; since the offsets only grow, once one part is
        // missing every later one is missing too.
        tailOffset += 7;

        if( tailOffset < body.length ) {
            this.countOfExtendingPanelBound = body[tailOffset];
        }
        tailOffset += 1;

        // The key functions are taken only when all k bytes are present; a partial run leaves
        // panelKeyFunctions null.
        if ( tailOffset + keyAmount <= body.length ) {
            this.panelKeyFunctions = new byte[keyAmount];
            System.arraycopy(body, tailOffset, panelKeyFunctions, 0, keyAmount);
        }
        tailOffset += keyAmount;

        // Both bound MACs are read together or not at all; otherwise both slots stay null.
        if ( tailOffset + 12 <= body.length ) {
            byte[] macBytesFirst = new byte[6];
            byte[] macBytesSecond = new byte[6];
            System.arraycopy(body, tailOffset, macBytesFirst, 0, 6);
            System.arraycopy(body, tailOffset + 6 , macBytesSecond, 0, 6);
            this.boundExtendPanelMacs[0] = ByteUtil.toMacAddress(macBytesFirst);
            this.boundExtendPanelMacs[1] = ByteUtil.toMacAddress(macBytesSecond);
        }
        tailOffset += 12;

        // The system-state byte follows the 12 MAC bytes.
        if (tailOffset < body.length) {
            panelSystemState = body[tailOffset];
        }

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The arrays are pre-sized
     * from keyAmount, channelAmount and the fixed seven, and Parcel's array readers throw when the
     * written length differs, so every array written must have those lengths.
     */
    protected Device(Parcel in) {
        name = in.readString();
        type = in.readString();
        hwver = in.readString();
        swver = in.readString();
        ip = in.readString();
        netmask = in.readString();
        gateway = in.readString();
        keyAmount = in.readInt();
        keyColor = new int[keyAmount];
        in.readIntArray(keyColor);
        effect = in.readInt();
        keyVoice = new int[keyAmount];
        in.readIntArray(keyVoice);
        // Booleans travel as ints, with 1 for true.
        backgroundLampSwitch = in.readInt() == 1;
        voiceSwitch = in.readInt() == 1;
        voiceRespSwitch = in.readInt() == 1;

        voiceFuncWeeks = new byte[7];
        in.readByteArray(voiceFuncWeeks);
        voiceOpenTime = in.readInt();
        voiceCloseTime = in.readInt();
        channelAmount = in.readInt();
        channelState = new int[channelAmount];
        channelOpenDelay = new int[channelAmount];
        channelCloseDelay = new int[channelAmount];
        in.readIntArray(channelState);
        in.readIntArray(channelOpenDelay);
        in.readIntArray(channelCloseDelay);

        localMacAddress = in.readString();
        curtainCountInControlling = in.readByte();
        countOfExtendingPanelBound = in.readByte();
        // writeToParcel always writes keyAmount bytes here, padding with zeros when needed, so a
        // device parcelled without key functions comes back with an all-zero array rather than
        // null.
        panelKeyFunctions = new byte[keyAmount];
        in.readByteArray(panelKeyFunctions);
        // Fills the existing two-slot array, so the writer must also have held exactly two
        // entries.
        in.readStringArray(boundExtendPanelMacs);
        panelSystemState = in.readByte();
    }

    /**
     * The factory Android uses to rebuild instances from a Parcel; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public String toString() {
        // Arrays.toString and string concatenation both print null as null, so partly filled
        // instances can still be printed.
        return "Device{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", hwver='" + hwver + '\'' +
                ", swver='" + swver + '\'' +
                ", ip='" + ip + '\'' +
                ", netmask='" + netmask + '\'' +
                ", gateway='" + gateway + '\'' +
                ", keyAmount=" + keyAmount +
                ", keyColor=" + Arrays.toString(keyColor) +
                ", effect=" + effect +
                ", keyVoice=" + Arrays.toString(keyVoice) +
                ", backgroundLampSwitch=" + backgroundLampSwitch +
                ", voiceSwitch=" + voiceSwitch +
                ", voiceRespSwitch=" + voiceRespSwitch +
                ", voiceFuncWeeks=" + Arrays.toString(voiceFuncWeeks) +
                ", voiceOpenTime=" + voiceOpenTime +
                ", voiceCloseTime=" + voiceCloseTime +
                ", channelAmount=" + channelAmount +
                ", channelState=" + Arrays.toString(channelState) +
                ", channelOpenDelay=" + Arrays.toString(channelOpenDelay) +
                ", channelCloseDelay=" + Arrays.toString(channelCloseDelay) +
                ", localMacAddress='" + localMacAddress + '\'' +
                ", curtainCountInControlling=" + curtainCountInControlling +
                ", countOfExtendingPanelBound=" + countOfExtendingPanelBound +
                ", panelKeyFunctions=" + Arrays.toString(panelKeyFunctions) +
                ", boundExtendPanelMacs=" + Arrays.toString(boundExtendPanelMacs) +
                ", panelSystemState=" + panelSystemState +
                '}';
    }

    /**
     * Each array is indexed only after its length field has matched, so different key or channel
     * counts give false instead of an index error.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Device)) {
            return false;
        } else {
            Device d = (Device) obj;

            boolean sameFlag = true;
            sameFlag = sameFlag && getName().equals(d.getName());
            sameFlag = sameFlag && getType().equals(d.getType());
            sameFlag = sameFlag && getHwver().equals(d.getHwver());
            sameFlag = sameFlag && getSwver().equals(d.getSwver());
            sameFlag = sameFlag && getIp().equals(d.getIp());
            sameFlag = sameFlag && getNetmask().equals(d.getNetmask());
            sameFlag = sameFlag && getGateway().equals(d.getGateway());
            sameFlag = sameFlag && getKeyAmount() == d.getKeyAmount();

            if (sameFlag == true) {
                for (int i = 0; i < keyAmount; i++) {
                    sameFlag = sameFlag && keyColor[i] == d.keyColor[i];
                }
            }

            if (sameFlag == true) {
                sameFlag = getEffect() == d.getEffect() && sameFlag;
            }

            if (sameFlag == true) {
                for (int i = 0; i < keyAmount; i++) {
                    sameFlag = sameFlag && keyVoice[i] == d.keyVoice[i];
                }
            }

            // These comparisons run without the guard, but the && with the earlier flag keeps any
            // false found before them.
            sameFlag = backgroundLampSwitch == d.backgroundLampSwitch && sameFlag;
            sameFlag = voiceSwitch == d.voiceSwitch && sameFlag;
            sameFlag = voiceRespSwitch == d.voiceRespSwitch && sameFlag;

            // Loops over this device's week array, so the other device's array must be at least as
            // long.
            if (sameFlag == true) {
                for (int i = 0; i < voiceFuncWeeks.length; i++) {
                    sameFlag = sameFlag && voiceFuncWeeks[i] == d.voiceFuncWeeks[i];
                }
            }

            sameFlag = voiceOpenTime == d.voiceOpenTime && sameFlag;

            sameFlag = voiceCloseTime == d.voiceCloseTime && sameFlag;

            if (sameFlag == true) {
                sameFlag = channelAmount == d.channelAmount && sameFlag;
            }

            if (sameFlag == true) {
                for (int i = 0; i < channelAmount; i++) {
                    sameFlag = sameFlag && channelState[i] == d.channelState[i]
                            && channelOpenDelay[i] == d.channelOpenDelay[i]
                            && channelCloseDelay[i] == d.channelCloseDelay[i];
                }
            }

            // The local MAC must match exactly, while the two bound MACs below are compared
            // ignoring case.
            sameFlag = sameFlag && Objects.equals(this.localMacAddress, d.localMacAddress);

            sameFlag = sameFlag && this.curtainCountInControlling == d.curtainCountInControlling;

            sameFlag = sameFlag && this.countOfExtendingPanelBound == d.countOfExtendingPanelBound;

            // Key functions match only when both devices have them or both lack them. When both
            // have them, keyAmount, already compared, gives their common length.
            sameFlag = sameFlag && (panelKeyFunctions == null) == (d.panelKeyFunctions == null);
            if (panelKeyFunctions != null) {
                for(int i=0; i<panelKeyFunctions.length; i++){
                    sameFlag = sameFlag && this.panelKeyFunctions[i] == d.panelKeyFunctions[i];
                }
            }

            // A null slot matches only a null slot; a non-null slot is compared against the other
            // device's slot at the same index, ignoring case.
            for(int i=0; i< boundExtendPanelMacs.length;i++){
                sameFlag = sameFlag && (this.boundExtendPanelMacs[i] == null ? d.boundExtendPanelMacs[i] == null
                        : this.boundExtendPanelMacs[i].equalsIgnoreCase(d.boundExtendPanelMacs[i]));
            }

            sameFlag = sameFlag && panelSystemState == d.panelSystemState;

            return sameFlag;
        }
    }

    /**
     * A plain sum of every field compared in equals, so the order of parts does not matter.
     * Overflow wraps as normal int addition and does no harm to hashing. It dereferences the same
     * fields as equals, so they must not be null, except the MACs of the optional panel tail.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode += name.hashCode();
        hashCode += type.hashCode();
        hashCode += hwver.hashCode();
        hashCode += swver.hashCode();
        hashCode += ip.hashCode();
        hashCode += netmask.hashCode();
        hashCode += gateway.hashCode();
        hashCode += keyAmount;
        for (int i : keyColor) {
            hashCode += i;
        }
        hashCode += effect;
        for (int i : keyVoice) {
            hashCode += i;
        }
        hashCode += (backgroundLampSwitch ? 1 : 0);
        hashCode += (voiceSwitch ? 1 : 0);
        hashCode += (voiceRespSwitch ? 1 : 0);
        for (byte w : voiceFuncWeeks) {
            hashCode += w;
        }
        hashCode += voiceOpenTime;
        hashCode += voiceCloseTime;
        hashCode += channelAmount;

        // The loop runs to channelAmount, so each channel array must be at least that long.
        for (int i = 0; i < channelAmount; i++) {
            hashCode += (channelState[i]
                    + channelOpenDelay[i]
                    + channelCloseDelay[i]);
        }

        hashCode += Objects.hashCode(localMacAddress);

        hashCode += curtainCountInControlling;

        hashCode += countOfExtendingPanelBound;

        // A missing key-function array adds nothing to the sum, in line with equals treating null
        // as equal only to null.
        if(panelKeyFunctions != null){
            for(byte b : panelKeyFunctions){
                hashCode += b;
            }
        }

        // Objects.hashCode gives 0 for an empty slot.
        for(String bound : boundExtendPanelMacs){
            hashCode += Objects.hashCode(bound);
        }

        hashCode += panelSystemState;

        return hashCode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order and the read order in the Parcel constructor must stay identical; a new
        // field has to go in at the same position in both.
        parcel.writeString(name);
        parcel.writeString(type);
        parcel.writeString(hwver);
        parcel.writeString(swver);
        parcel.writeString(ip);
        parcel.writeString(netmask);
        parcel.writeString(gateway);
        parcel.writeInt(keyAmount);
        parcel.writeIntArray(keyColor);
        parcel.writeInt(effect);
        parcel.writeIntArray(keyVoice);
        parcel.writeInt(backgroundLampSwitch ? 1 : 0);
        parcel.writeInt(voiceSwitch ? 1 : 0);
        parcel.writeInt(voiceRespSwitch ? 1 : 0);
        parcel.writeByteArray(voiceFuncWeeks);
        parcel.writeInt(voiceOpenTime);
        parcel.writeInt(voiceCloseTime);
        parcel.writeInt(channelAmount);
        parcel.writeIntArray(channelState);
        parcel.writeIntArray(channelOpenDelay);
        parcel.writeIntArray(channelCloseDelay);

        parcel.writeString(localMacAddress);

        parcel.writeByte(curtainCountInControlling);

        parcel.writeByte(countOfExtendingPanelBound);
        // A missing array, or one of a different length, is replaced by keyAmount zero bytes,
        // because the reader allocates keyAmount bytes and rejects any other length.
        if (panelKeyFunctions != null && panelKeyFunctions.length == keyAmount) {
            parcel.writeByteArray(panelKeyFunctions);
        } else {
            byte[] temp = new byte[keyAmount];
            Arrays.fill(temp, (byte) 0);
            parcel.writeByteArray(temp);
        }

        // Written with its own length, which is two as long as the array created by this class is
        // kept.
        parcel.writeStringArray(boundExtendPanelMacs);

        parcel.writeByte(panelSystemState);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHwver() {
        return hwver;
    }

    public void setHwver(String hwver) {
        this.hwver = hwver;
    }

    public String getSwver() {
        return swver;
    }

    public void setSwver(String swver) {
        this.swver = swver;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getKeyAmount() {
        return keyAmount;
    }

    /**
     * Changes only the count; keyColor, keyVoice and panelKeyFunctions keep their old lengths,
     * while parcel reading and the loops in equals depend on those lengths matching keyAmount.
     */
    public void setKeyAmount(int keyAmount) {
        this.keyAmount = keyAmount;
    }

    /**
     * Returns the internal array itself, so a change made by the caller alters this device and its
     * hashCode.
     */
    public int[] getKeyColor() {
        return keyColor;
    }

    public void setKeyColor(int[] keyColor) {
        this.keyColor = keyColor;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int[] getKeyVoice() {
        return keyVoice;
    }

    public void setKeyVoice(int[] keyVoice) {
        this.keyVoice = keyVoice;
    }

    public boolean isBackgroundLampSwitchOn() {
        return backgroundLampSwitch;
    }

    public void setBackgroundLampSwitch(boolean backgroundLampSwitch) {
        this.backgroundLampSwitch = backgroundLampSwitch;
    }

    /**
     * Only the byte 1 turns the switch on; any other value turns it off.
     */
    public void setBackgroundLampSwitch(byte backgroundLampSwitch) {
        this.backgroundLampSwitch = VOICE_SWITCH_STATE_ON == backgroundLampSwitch;
    }

    public boolean isVoiceSwitchOn() {
        return voiceSwitch;
    }

    public void setVoiceSwitch(boolean voiceSwitch) {
        this.voiceSwitch = voiceSwitch;
    }

    /**
     * Only the byte 1 turns the switch on; any other value turns it off.
     */
    public void setVoiceSwitch(byte voiceSwitch) {
        this.voiceSwitch = VOICE_SWITCH_STATE_ON == voiceSwitch;
    }

    public boolean isVoiceRespSwitch() {
        return voiceRespSwitch;
    }

    public void setVoiceRespSwitch(boolean voiceRespSwitch) {
        this.voiceRespSwitch = voiceRespSwitch;
    }

    /**
     * Only the byte 1 turns the switch on; any other value turns it off.
     */
    public void setVoiceRespSwitch(byte voiceRespSwitch) {
        this.voiceRespSwitch = VOICE_ANSWER_SWITCH_STATE_ON == voiceRespSwitch;
    }

    public byte[] getVoiceFuncWeeks() {
        return voiceFuncWeeks;
    }

    /**
     * The array must stay seven bytes long for the parcel reader.
     */
    public void setVoiceFuncWeeks(byte[] voiceFuncWeeks) {
        this.voiceFuncWeeks = voiceFuncWeeks;
    }

    public int getVoiceOpenTime() {
        return voiceOpenTime;
    }

    public void setVoiceOpenTime(int voiceOpenTime) {
        this.voiceOpenTime = voiceOpenTime;
    }

    public int getVoiceCloseTime() {
        return voiceCloseTime;
    }

    public void setVoiceCloseTime(int voiceCloseTime) {
        this.voiceCloseTime = voiceCloseTime;
    }

    public int getChannelAmount() {
        return channelAmount;
    }

    /**
     * The three channel arrays must be at least this long for equals, hashCode and delay copying,
     * and exactly this long for parcelling.
     */
    public void setChannelAmount(int channelAmount) {
        this.channelAmount = channelAmount;
    }

    public int[] getChannelState() {
        return channelState;
    }

    /**
     * True when no state equals 0, so an empty array counts as all on, while null counts as not
     * on.
     */
    public boolean isAllChannelStatesOn() {
        if (channelState == null) {
            return false;
        }

        for (int state : channelState) {
            if (state == CHANNEL_SWITCH_STATE_OFF) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when no state equals 1, so null or an empty array counts as all off; for an empty array
     * this method and isAllChannelStatesOn both return true.
     */
    public boolean isAllChannelStatesOff() {
        if (channelState == null) {
            return true;
        }

        for (int state : channelState) {
            if (state == CHANNEL_SWITCH_STATE_ON) {
                return false;
            }
        }

        return true;
    }

    public void setChannelState(int[] channelState) {
        this.channelState = channelState;
    }

    public int[] getChannelOpenDelay() {
        return channelOpenDelay;
    }

    public void setChannelOpenDelay(int[] channelOpenDelay) {
        this.channelOpenDelay = channelOpenDelay;
    }

    public int[] getChannelCloseDelay() {
        return channelCloseDelay;
    }

    public void setChannelCloseDelay(int[] channelCloseDelay) {
        this.channelCloseDelay = channelCloseDelay;
    }

    /**
     * Codes 1 and 2 each stand for one curtain and code 3 for both, giving counts 1, 1 and 2; 0
     * and any other code give 0.
     */
    public int getRealCurtainCountInControlling() {
        switch (this.curtainCountInControlling) {
            case 1:
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    public byte getCurtainCountInControlling() {
        return curtainCountInControlling;
    }

    public void setCurtainCountInControlling(byte curtainCountInControlling) {
        this.curtainCountInControlling = curtainCountInControlling;
    }

    /**
     * The value is fixed at construction because the field is final.
     */
    public String getLocalMacAddress() {
        return localMacAddress;
    }

    public byte getCountOfExtendingPanelBound() {
        return countOfExtendingPanelBound;
    }

    public void setCountOfExtendingPanelBound(byte countOfExtendingPanelBound) {
        this.countOfExtendingPanelBound = countOfExtendingPanelBound;
    }

    public byte[] getPanelKeyFunctions() {
        return panelKeyFunctions;
    }

    public void setPanelKeyFunctions(byte[] panelKeyFunctions) {
        this.panelKeyFunctions = panelKeyFunctions;
    }

    public String[] getBoundExtendPanelMacs() {
        return boundExtendPanelMacs;
    }

    /**
     * A replacement array of another length makes parcel reading throw, since the reader expects
     * two entries.
     */
    public void setBoundExtendPanelMacs(String[] boundExtendPanelMacs) {
        this.boundExtendPanelMacs = boundExtendPanelMacs;
    }

    public byte getPanelSystemState() {
        return panelSystemState;
    }

    public void setPanelSystemState(byte panelSystemState) {
        this.panelSystemState = panelSystemState;
    }

    /**
     * Recomputes the curtain code from the functions of keys 3 and 4: the values 1 and 2 each give
     * their own code and both together give 3. For example, key 3 = 2 with key 4 = 1 gives 3, key
     * 3 = 1 with key 4 = 1 gives 1, and key 3 = 0 with key 4 = 2 gives 2. The code is left
     * unchanged unless there is exactly one function per key and at least five keys.
     */
    public void updateCurtainCountInControlling() {
        if (this.panelKeyFunctions == null || this.panelKeyFunctions.length != this.keyAmount
                || this.panelKeyFunctions.length < 5) {
            return;
        }

        byte key3Function = this.panelKeyFunctions[3];
        byte key4Function = this.panelKeyFunctions[4];
        if (key3Function == 1) {
            if (key4Function == 2) {
                this.curtainCountInControlling = 3;
            } else {
                this.curtainCountInControlling = 1;
            }
        } else if (key3Function == 2) {
            if (key4Function == 1) {
                this.curtainCountInControlling = 3;
            } else {
                this.curtainCountInControlling = 2;
            }
        } else {
            if (key4Function == 1) {
                this.curtainCountInControlling = 1;
            } else if (key4Function == 2) {
                this.curtainCountInControlling = 2;
            } else {
                this.curtainCountInControlling = 0;
            }
        }
    }

    /**
     * Applies the same table as updateCurtainCountInControlling and reports whether the stored
     * code already agrees with it, so the two methods must be changed together. Returns false when
     * the key functions are missing, do not match keyAmount in length, or number fewer than five.
     */
    public boolean isCurtainCountMatchPanelKeyFunctions() {
        if (this.panelKeyFunctions == null || this.panelKeyFunctions.length != this.keyAmount
                || this.panelKeyFunctions.length < 5) {
            return false;
        }

        byte key3Function = this.panelKeyFunctions[3];
        byte key4Function = this.panelKeyFunctions[4];
        if (key3Function == 1) {
            if (key4Function == 2) {
                return this.curtainCountInControlling == 3;
            } else {
                return this.curtainCountInControlling == 1;
            }
        } else if (key3Function == 2) {
            if (key4Function == 1) {
                return this.curtainCountInControlling == 3;
            } else {
                return this.curtainCountInControlling == 2;
            }
        } else {
            if (key4Function == 1) {
                return this.curtainCountInControlling == 1;
            } else if (key4Function == 2) {
                return this.curtainCountInControlling == 2;
            } else {
                return this.curtainCountInControlling == 0;
            }
        }
    }

    /**
     * Both window-curtain codes share one label; any other byte gives an empty string.
     */
    public static String getCurtainNameByCommand(byte command) {
        switch (command) {
            case ConstantKt.CHANNEL_VOICE_CMD_WINDOW_CURTAIN_DEFAULT:
            case ConstantKt.CHANNEL_VOICE_CMD_WINDOW_CURTAIN:
                return "窗帘";
            case ConstantKt.CHANNEL_VOICE_CMD_YARN_CURTAIN:
                return "纱帘";
            case ConstantKt.CHANNEL_VOICE_CMD_CLOTH_CURTAIN:
                return "布帘";
            default:
                return "";
        }
    }

    /**
     * Of the curtain codes, only cloth, yarn and window curtain are matched; any other byte,
     * including the default window-curtain code, returns the text -1.
     */
    public static String getKeyVoiceTextByCommand(byte command) {
        switch (command) {
            case CHANNEL_VOICE_CMD_N_ROAD:
                return "N";
            case CHANNEL_VOICE_CMD_MAIN_LAMP:
                return "主灯";
            case CHANNEL_VOICE_CMD_FLUSH_LAMP:
                return "筒灯";
            case CHANNEL_VOICE_CMD_SPOT_LAMP:
                return "射灯";
            case CHANNEL_VOICE_CMD_LAMP_BAND:
                return "灯带";
            case CHANNEL_VOICE_CMD_DROP_LAMP:
                return "吊灯";
            case CHANNEL_VOICE_CMD_WALL_LAMP:
                return "壁灯";
            case CHANNEL_VOICE_CMD_BALCONY_LAMP:
                return "阳台灯";
            case CHANNEL_VOICE_CMD_CEILING_LAMP:
                return "吸顶灯";
            case CHANNEL_VOICE_CMD_FLUORESCENT_LAMP:
                return "日光灯";
            case CHANNEL_VOICE_CMD_CORRIDOR_LAMP:
                return "走廊灯";
            case CHANNEL_VOICE_CMD_KITCHEN_LAMP:
                return "厨房灯";
            case CHANNEL_VOICE_CMD_FLUORESCENCE_LAMP:
                return "荧光灯";
            case CHANNEL_VOICE_CMD_TABLE_LAMP:
                return "台灯";
            case CHANNEL_VOICE_CMD_FLOOR_LAMP:
                return "落地灯";
            case CHANNEL_VOICE_CMD_FLAT_PANEL_LAMP:
                return "平板灯";
            case CHANNEL_VOICE_CMD_BATHROOM_LAMP:
                return "卫浴灯";
            case CHANNEL_VOICE_CMD_MIRROR_FRONT_LAMP:
                return "镜前灯";
            case CHANNEL_VOICE_CMD_TRACK_LAMP:
                return "轨道灯";
            case CHANNEL_VOICE_CMD_BEDSIDE_LAMP:
                return "床头灯";
            case CHANNEL_VOICE_CMD_DESK_LAMP:
                return "书桌灯";
            case CHANNEL_VOICE_CMD_CRYSTAL_LAMP:
                return "水晶灯";
            case CHANNEL_VOICE_CMD_STAIR_LAMP:
                return "楼梯灯";
            case CHANNEL_VOICE_CMD_LANDSCAPE_LAMP:
                return "景观灯";
            case CHANNEL_VOICE_CMD_BACKGROUND_LAMP:
                return "背景灯";
            case CHANNEL_VOICE_CMD_READING_LAMP:
                return "阅读灯";
            case CHANNEL_VOICE_CMD_WARDROBE_LAMP:
                return "衣柜灯";
            case CHANNEL_VOICE_CMD_ROAD_LAMP:
                return "路灯";
            // Case labels must be distinct constants, so these ConstantKt values cannot equal any
            // of the lamp codes 0x00 to 0x1B above.
            case ConstantKt.CHANNEL_VOICE_CMD_CLOTH_CURTAIN:
                return "布帘";
            case ConstantKt.CHANNEL_VOICE_CMD_YARN_CURTAIN:
                return "纱帘";
            case ConstantKt.CHANNEL_VOICE_CMD_WINDOW_CURTAIN:
                return "窗帘";
            default:
                return "-1";
        }
    }
}
