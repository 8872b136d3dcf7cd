/*
 * Immutable message telling a running UDPBroadcastImpl to stop. A listener acts only if both panel
 * type and thread name equal its own.
 */
package com.valravia.sku.home.events;

public final class StopUDPBroadcastEvent {
    private final int panelType;
    private final String threadName;

    public StopUDPBroadcastEvent(int panelType, String threadName) {
        this.panelType = panelType;
        this.threadName = threadName;
    }

    public int getPanelType() {
        return panelType;
    }

    public String getThreadName() {
        return this.threadName;
    }
}
