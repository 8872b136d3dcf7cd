/*
 * Turns connectivity broadcasts into PhoneOnlineStateEvent posts on the default EventBus, carrying
 * the connected flag of the NetworkInfo extra.
 */
package com.valravia.sku.home.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.valravia.sku.home.events.PhoneOnlineStateEvent
import org.greenrobot.eventbus.EventBus

class NetworkStateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val state: Boolean? = intent?.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)?.isConnected
        // Nothing is posted when the intent, the extra or its flag is null.
        state?.let {
            EventBus.getDefault().post(PhoneOnlineStateEvent(state))
        }
    }
}
