/*
 * Plain holder for one extending panel shown as a child item: its name, its own MAC, the MAC of
 * its main panel, its IP and a bound flag. The constructors fill different subsets. A field that
 * is not passed stays null, and bound stays false unless a constructor takes it.
 */
package com.valravia.sku.setting.bean;

import com.valravia.sku.bean.ExtendingPanel;

public class ExtendingPanelChildItem {
    private String name;
    private String mac;
    private String mainMac;
    private String ip;

    private boolean bound;

    public ExtendingPanelChildItem() {
    }

    public ExtendingPanelChildItem(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public ExtendingPanelChildItem(String name, String mac, String mainMac) {
        this.name = name;
        this.mac = mac;
        this.mainMac = mainMac;
    }

    public ExtendingPanelChildItem(String name, String mac, String mainMac, boolean bound) {
        this.name = name;
        this.mac = mac;
        this.mainMac = mainMac;
        this.bound = bound;
    }

    /**
     * Copies from an ExtendingPanel: its local MAC becomes mac, its remote MAC becomes mainMac,
     * and its IP is kept; bound is left false.
     */
    public ExtendingPanelChildItem(ExtendingPanel extendingPanel) {
        this.name = extendingPanel.getName();
        this.mac = extendingPanel.getLocalMacAddress();
        this.mainMac = extendingPanel.getRemoteMacAddress();
        this.ip = extendingPanel.getIp();
    }

    public ExtendingPanelChildItem(String name, String mac, String mainMac, boolean bound, String ip) {
        this.name = name;
        this.mac = mac;
        this.mainMac = mainMac;
        this.bound = bound;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMainMac() {
        return mainMac;
    }

    public void setMainMac(String mainMac) {
        this.mainMac = mainMac;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
