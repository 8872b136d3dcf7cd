/*
 * Value object for one panel's MAC, IP, hardware and software versions and model. Equality and
 * hashing both use all five fields through null-safe Objects calls. Two instances with the same
 * strings, nulls included, are therefore equal and hash alike, so they behave consistently as
 * HashMap keys or HashSet members.
 */
package com.valravia.sku.setting.bean;

import java.util.Objects;

public class PanelInfo {
    private String localMacAddr;
    private String ip;
    private String hardwareVersion;
    private String softwareVersion;
    private String model;

    public PanelInfo() {
    }

    public PanelInfo(String localMacAddr, String ip, String hardwareVersion, String softwareVersion, String model) {
        this.localMacAddr = localMacAddr;
        this.ip = ip;
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
        this.model = model;
    }

    @Override
    public int hashCode() {
        // Each field's hash is weighted and summed, with int overflow wrapping; an instance with
        // all fields null hashes to 0. Two panels that differ only in ip differ in hash by 8 times
        // the difference of their ip hashes.
        return Objects.hashCode(localMacAddr) * 9 +
                Objects.hashCode(ip) * 8 +
                Objects.hashCode(hardwareVersion) * 7 +
                Objects.hashCode(softwareVersion) * 6 +
                Objects.hashCode(model) * 11;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        boolean isEqual = false;
        // instanceof also accepts subclasses; any other type leaves isEqual false.
        if (obj instanceof PanelInfo) {
            final PanelInfo panelInfo = (PanelInfo) obj;

            if (Objects.equals(localMacAddr, panelInfo.localMacAddr) &&
                    Objects.equals(ip, panelInfo.ip) &&
                    Objects.equals(hardwareVersion, panelInfo.hardwareVersion) &&
                    Objects.equals(softwareVersion, panelInfo.softwareVersion) &&
                    Objects.equals(model, panelInfo.model)) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes, and a null field prints as 'null'.
        return "PanelInfo{" +
                "localMacAddr='" + localMacAddr + '\'' +
                ", ip='" + ip + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", model='" + model + '\'' +
                '}';
    }

    public String getLocalMacAddr() {
        return localMacAddr;
    }

    public void setLocalMacAddr(String localMacAddr) {
        this.localMacAddr = localMacAddr;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
