/*
 * Decodes a fixed-layout byte record that describes an extension panel and holds the result. The
 * constructor reads two-byte hardware and software version codes at offsets 0 and 2, a 32-byte
 * model at 4, a 32-byte name at 36, the local MAC at 68, the remote MAC at 74, the key count at 80
 * and the lamp flag at 81. The array must hold at least 82 bytes, or an index exception is thrown;
 * a 83rd byte is optional and holds the system state. The version, model and local MAC fields are
 * fixed after parsing, while name, remote MAC, lamp state, ip and system state can be changed
 * later through setters.
 */
package com.valravia.sku.bean;

import com.valravia.sku.utils.StringUtilKt;
import com.valravia.sku.wifi.util.ByteUtil;

public class ExtendingPanel {

    /**
     * Compared against the decoded model by isIR.
     */
    private static final String MODEL_IR = "APANEL-IR";
    private static final String MODEL_LN03_CD = "APanel-LN03-CD";
    private static final String MODEL_LN03_BD = "APanel-LN03-BD";

    private final String hardwareVersion;//硬件版本
    private final String softwareVersion;//软件版本
    private final String model;//型号
    private final String localMacAddress;//本机MAC
    private final byte keyCount;//设备按键个数

    private String name;//扩展面板名称
    private String remoteMacAddress;//主面板MAC
    private boolean backgroundLampState;//按键背景灯状态
    /**
     * Never read from the byte record; it is only set through setIp, so it stays null until then.
     */
    private String ip;//所在的设备的ip地址
    /**
     * Stays 0 when the record is only 82 bytes long.
     */
    private byte panelSystemState = 0;//面板系统状态

    public ExtendingPanel(byte[] data) {
        super();

        byte[] hardwareCode = new byte[2];
        System.arraycopy(data, 0, hardwareCode, 0, 2);
        // Each version code is read from two bytes by ByteUtil and then formatted as text by
        // parseVersion.
        int hardwareCodeInt = ByteUtil.byteArray2Int(hardwareCode);
        this.hardwareVersion = StringUtilKt.parseVersion(hardwareCodeInt);

        byte[] softwareCode = new byte[2];
        System.arraycopy(data, 2, softwareCode, 0, 2);
        int softwareCodeInt = ByteUtil.byteArray2Int(softwareCode);
        this.softwareVersion = StringUtilKt.parseVersion(softwareCodeInt);

        byte[] modelBits = new byte[32];
        System.arraycopy(data, 4, modelBits, 0, 32);
        this.model = ByteUtil.byteArray2String(modelBits);

        byte[] nameBits = new byte[32];
        System.arraycopy(data, 36, nameBits, 0, 32);
        this.name = ByteUtil.byteArray2String(nameBits);

        byte[] localMacBits = new byte[6];
        System.arraycopy(data, 68, localMacBits, 0, 6);
        this.localMacAddress = ByteUtil.toMacAddress(localMacBits);

        byte[] remoteMacBits = new byte[6];
        System.arraycopy(data, 74, remoteMacBits, 0, 6);
        this.remoteMacAddress = ByteUtil.toMacAddress(remoteMacBits);

        // Kept as a signed byte, so a raw value of 0xC8 reads back as -56.
        this.keyCount = data[80];

        // Only exactly 1 means on; 0 and every other value mean off.
        this.backgroundLampState = data[81] == 1;

        // The length check lets 82-byte records from panels without this field parse without an
        // index error.
        if (data.length > 82) {
            this.panelSystemState = data[82];
        }
    }

    @Override
    public String toString() {
        return "ExtendingPanel{" +
                "hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", model='" + model + '\'' +
                ", localMacAddress='" + localMacAddress + '\'' +
                ", keyCount=" + keyCount +
                ", name='" + name + '\'' +
                ", remoteMacAddress='" + remoteMacAddress + '\'' +
                ", backgroundLampState=" + backgroundLampState +
                ", ip='" + ip + '\'' +
                ", panelSystemState='" + panelSystemState + '\'' +
                '}';
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getModel() {
        return model;
    }

    public boolean isIR() {
        // An exact, case-sensitive match against the decoded model string.
        return MODEL_IR.equals(this.model);
    }

    public String getLocalMacAddress() {
        return localMacAddress;
    }

    public byte getKeyCount() {
        return keyCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemoteMacAddress() {
        return remoteMacAddress;
    }

    public void setRemoteMacAddress(String remoteMacAddress) {
        this.remoteMacAddress = remoteMacAddress;
    }

    public boolean isBackgroundLampState() {
        return backgroundLampState;
    }

    public void setBackgroundLampState(boolean backgroundLampState) {
        this.backgroundLampState = backgroundLampState;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public byte getPanelSystemState() {
        return panelSystemState;
    }

    public void setPanelSystemState(byte panelSystemState) {
        this.panelSystemState = panelSystemState;
    }
}
