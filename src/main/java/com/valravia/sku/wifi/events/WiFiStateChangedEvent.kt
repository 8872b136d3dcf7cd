/*
 * Carries the ssid reported with a WiFi state change.
 */
package com.valravia.sku.wifi.events

class WiFiStateChangedEvent(
        val ssid: String
)
