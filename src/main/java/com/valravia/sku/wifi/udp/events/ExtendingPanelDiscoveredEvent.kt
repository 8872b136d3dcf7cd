/*
 * Carries the ExtendingPanel found by discovery for an extending panel.
 */
package com.valravia.sku.wifi.udp.events

import com.valravia.sku.bean.ExtendingPanel

class ExtendingPanelDiscoveredEvent(
        val extendingPanel: ExtendingPanel
)
