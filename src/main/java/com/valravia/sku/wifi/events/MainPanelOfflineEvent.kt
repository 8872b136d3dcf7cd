/*
 * Carries the IP of a main panel that HeartbeatCheckTask judged offline.
 */
package com.valravia.sku.wifi.events

data class MainPanelOfflineEvent(
        val ip: String
)
