/*
 * Filters broadcasts down to WiFi network-state changes that report a connection, then takes the
 * SSID from WifiManager's current connection info rather than from the broadcast, strips its
 * quotes and posts it on the default EventBus.
 */
package com.valravia.sku.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valravia.sku.wifi.events.WiFiStateChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the SSID of the current WiFi connection whenever the WiFi network state changes.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A missing NetworkInfo or a disconnected state posts nothing, so this receiver never
        // reports WiFi going down.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The system reports the SSID in quotes.
        String ssid = wifiInfo.getSSID().replace("\"", "");
        EventBus.getDefault().post(new WiFiStateChangedEvent(ssid));
    }
}
