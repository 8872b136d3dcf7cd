/*
 * Bound service that starts and stops the UDP scan and reply-listening worker threads. Each start
 * call spawns a new thread. Each stop call only posts an event, which the running worker with the
 * same panel type and thread name uses to end its loop.
 */
package com.valravia.sku.home.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valravia.sku.home.events.StopUDPBroadcastEvent;
import com.valravia.sku.home.threads.UDPBroadcastThread;
import com.valravia.sku.home.threads.UDPSingleCastThread;
import com.valravia.sku.wifi.udp.events.StopUDPReceiveEvent;

import org.greenrobot.eventbus.EventBus;

public final class BindableUDPBroadcastService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind. getService returns this instance so callers invoke the methods
        // below directly.
        return new BindableUDPBroadcastServiceBind();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    public void startUDPBroadcast(int panelType, String threadName) {
        (new UDPBroadcastThread(panelType, threadName)).start();
    }

    public void stopUDPBroadcast(int panelType, String threadName) {
        EventBus.getDefault().post(new StopUDPBroadcastEvent(panelType, threadName));
    }

    /**
     * The thread name comes first here, the reverse of the broadcast methods' order.
     */
    public void startUDPReceive(String threadName, int panelType) {
        (new UDPSingleCastThread(threadName, panelType)).start();
    }

    public void stopUDPReceive(String threadName, int panelType) {
        EventBus.getDefault().post(new StopUDPReceiveEvent(threadName, panelType));
    }

    public class BindableUDPBroadcastServiceBind extends Binder {
        public BindableUDPBroadcastService getService() {
            return BindableUDPBroadcastService.this;
        }
    }
}
