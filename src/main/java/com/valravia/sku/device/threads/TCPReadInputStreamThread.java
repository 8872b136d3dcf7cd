package com.valravia.sku.device.threads;

import com.valravia.sku.device.events.TCPExecutionEvent;
import com.valravia.sku.ir.bean.IrDeviceStatus;
import com.valravia.sku.ir.bean.TlvData;
import com.valravia.sku.ir.event.IrOfflineEvent;
import com.valravia.sku.ir.event.ReceiveIrConfigEvent;
import com.valravia.sku.ir.event.ReceiveIrMatchEvent;
import com.valravia.sku.ir.event.ReceiveIrNameEvent;
import com.valravia.sku.ir.event.ReceiveIrSaveCodeEvent;
import com.valravia.sku.ir.event.ReceiveIrTestEvent;
import com.valravia.sku.util.ValraviaLog;
import com.valravia.sku.utils.TCPDatagramUtilKt;
import com.valravia.sku.wifi.beans.TCPDeviceResp;
import com.valravia.sku.wifi.events.HeartbeatReceivedEvent;
import com.valravia.sku.wifi.events.MainPanelOfflineEvent;
import static com.valravia.sku.ConstantKt.PANEL_TYPE_MAIN;
import static com.valravia.sku.ir.ConstantKt.TYPE_IR_MATCH_RESP;
import static com.valravia.sku.ir.ConstantKt.TYPE_IR_MODIFY_NAME_RESP;
import static com.valravia.sku.ir.ConstantKt.TYPE_IR_SAVE_CODE_REPO_RESP;
import static com.valravia.sku.ir.ConstantKt.TYPE_IR_SEARCH_RESP;
import static com.valravia.sku.ir.ConstantKt.TYPE_IR_TEST_RESP;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reads one socket in 100-byte chunks. It republishes execution responses, heartbeat responses and
 * IR TLV responses on the bus.
 */
public final class TCPReadInputStreamThread extends Thread {
    private static final String TAG = "TCPReadInputStream";
    /**
     * Held weakly, so this thread does not keep the socket reachable. If it is already gone, run()
     * returns at once.
     */
    private WeakReference<Socket> socketWeakReference;
    private int panelType;
    private String ip;
    private EventBus eventBus;

    public TCPReadInputStreamThread(Socket client, String ip, int panelType) {
        this.socketWeakReference = new WeakReference<>(client);
        this.panelType = panelType;
        this.ip = ip;
        this.eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) eventBus.register(this);
    }

    @SuppressWarnings("InfiniteLoopStatement")
    @Override
    public void run() {
        super.run();
        Socket s;
        if (socketWeakReference==null || (s=socketWeakReference.get())==null) return;
        // Execution and heartbeat events carry this socket address, while IR events carry the ip
        // passed to the constructor.
        String socketIP = s.getInetAddress().getHostAddress();
        try {
            InputStream inputStream = s.getInputStream();
            // isConnected() stays true after close, so the loop ends through the exception thrown
            // by read, or thrown below at end of stream, not through this condition.
            while (s.isConnected()) {
                byte[] readBuffer = new byte[100];
                // The array is fresh each pass, so bytes beyond the count returned by read are 0.
                // The chunk is always parsed as 100 bytes.
                int read = inputStream.read(readBuffer);
                if (read == -1) throw new EOFException("The panel closed the connection");
                byte[] bytes = new byte[100];
                System.arraycopy(readBuffer, 0, bytes, 0, 100);
                if (TCPDatagramUtilKt.isValidTCPRespDatagram(bytes) && hasValidRespLength(bytes)) {
                    // A frame is len + 3 bytes, with its last byte at index len + 2. Example: len
                    // 10 gives a 13-byte buffer whose last byte comes from bytes[12].
                    int len = bytes[1];
                    byte[] buffer = new byte[len + 3];
                    buffer[0] = bytes[0];
                    buffer[1] = bytes[1];
                    buffer[2] = bytes[2];
                    buffer[3] = bytes[3];
                    buffer[4] = bytes[4];
                    buffer[5] = bytes[5];
                    buffer[6] = bytes[6];
                    buffer[len + 2] = bytes[len + 2];
                    // For len 10, len becomes 4, so bytes 8..11 are copied. Together with indices
                    // 0..7 and 12 that fills all 13 bytes.
                    if (buffer[6] != 0) {//普通执行回应报文
                        buffer[7] = bytes[7];
                        len -= 6;
                        System.arraycopy(bytes, 8, buffer, 8, len);
                        ValraviaLog.printTCPResponseLog(buffer);
                        EventBus.getDefault().post(new TCPExecutionEvent(socketIP, new TCPDeviceResp(buffer)));
                    } else {
                        //实际心跳检测，判断主面板在线状态
                        ValraviaLog.printTCPHeartbeatResponseLog(buffer, socketIP);
                        // A heartbeat frame with the minimum len of 4 is 7 bytes, all copied by
                        // the indices 0..6 above.
                        eventBus.post(new HeartbeatReceivedEvent(socketIP, System.currentTimeMillis()));
                    }
                }
                //红外子面板回应报文
                if (TCPDatagramUtilKt.isValidIrTCPRespDatagram(bytes)) {
                    parseIrRespData(bytes);
                }
            }
        } catch (IOException e) {
            // Only panel type 4096 announces itself offline, and only while no offline event has
            // reached this reader first. Other types end without an event.
            if (this.panelType == PANEL_TYPE_MAIN && eventBus.isRegistered(this)) {
                eventBus.post(new MainPanelOfflineEvent(socketIP));
            }
            e.printStackTrace();
            unregister();
        }
    }

    /**
     * len is a signed byte, so values from 0x80 up are negative and rejected. It needs at least 6
     * for execution responses (up to the error code) and 4 for heartbeats. len + 3 must fit the
     * 100-byte chunk, so len is at most 97.
     */
    private static boolean hasValidRespLength(byte[] bytes) {
        int len = bytes[1];
        int minLen = bytes[6] != 0 ? 6 : 4;
        return len >= minLen && len + 3 <= bytes.length;
    }

    private void parseIrRespData(byte[] respData) {
        TlvData tlvData = TlvData.parseBytes(respData);
        tlvData.setFromIP(ip);
        // Any type not listed is dropped without an event.
        switch (tlvData.getType()) {
            case TYPE_IR_SAVE_CODE_REPO_RESP: {
                EventBus.getDefault().post(new ReceiveIrSaveCodeEvent(ip, tlvData.obtainStatus()));
                break;
            }
            case TYPE_IR_SEARCH_RESP: {
                IrDeviceStatus[] statuses = tlvData.obtainIrDevicesStatuses();
                EventBus.getDefault().post(new ReceiveIrConfigEvent(ip, statuses));
                break;
            }
            case TYPE_IR_TEST_RESP: {
                EventBus.getDefault().post(new ReceiveIrTestEvent(ip, tlvData.obtainStatus()));
                break;
            }
            case TYPE_IR_MODIFY_NAME_RESP: {
                EventBus.getDefault().post(new ReceiveIrNameEvent(ip, tlvData.obtainIrName()));
                break;
            }
            case TYPE_IR_MATCH_RESP: {
                EventBus.getDefault().post(new ReceiveIrMatchEvent(ip, tlvData.obtainStatus()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs before the connection thread's handler (priority 1), so this reader has left the bus
     * before the socket is closed and does not announce the same offline again.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onDeviceOffline(MainPanelOfflineEvent offlineEvent) {
        if (offlineEvent.getIp().equals(ip)) {
            unregister();
            this.killMe();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onDeviceOffline(IrOfflineEvent offlineEvent) {
        if (offlineEvent.getIp().equals(ip)) {
            unregister();
            this.killMe();
        }
    }

    private void unregister() {
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
    }

    /**
     * The handlers run on the main thread, so the throw only leaves the handler; closing the socket
     * is what ends the blocking read in run() and so this thread.
     */
    private void killMe() {
        Socket s = socketWeakReference.get();
        try {
            if (s != null) s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new NullPointerException();
    }
}
