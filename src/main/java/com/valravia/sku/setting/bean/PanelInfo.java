package com.valravia.sku.setting.bean;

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
        return localMacAddr.hashCode() * 9 +
                ip.hashCode() * 8 +
                hardwareVersion.hashCode() * 7 +
                softwareVersion.hashCode() * 6 +
                model.hashCode() * 11;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        boolean isEqual = false;
        if (obj instanceof PanelInfo) {
            final PanelInfo panelInfo = (PanelInfo) obj;

            if (localMacAddr.equals(panelInfo.localMacAddr) &&
                    ip.equals(panelInfo.ip) &&
                    hardwareVersion.equals(panelInfo.hardwareVersion) &&
                    softwareVersion.equals(panelInfo.softwareVersion) &&
                    model.equals(panelInfo.model)) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public String toString() {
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
