// Stand-in for the EasyLink SDK's EasylinkP2P (io.fogcloud.sdk.easylink), which no registry here serves.
// Instead of radio packets, an attempt sends the credentials to the panel stand-in over TCP at the system
// property sku.provision.address ("host:port", default 127.0.0.1:11290) as "EASYLINK\t<ssid>\t<password>\n"
// and waits up to runSecond seconds for "OK\t<panel ip>\t<panel mac>\n".
package io.fogcloud.sdk.easylink.api;

import android.content.Context;

import io.fogcloud.sdk.easylink.helper.EasyLinkCallBack;
import io.fogcloud.sdk.easylink.helper.EasyLinkParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class EasylinkP2P {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_TIMEOUT = 1;
    private static final int CODE_ERROR = 2;

    private Attempt running;

    public EasylinkP2P(Context context) {
    }

    /**
     * Starts an attempt on a background thread, stopping any running one. The callback is called once,
     * from that thread: onSuccess(0, {"ip":..,"mac":..}), onFailure(1, "easylink timeout") when no
     * answer came within runSecond, or onFailure(2, reason) on a bad answer or a closed connection.
     * A stopped attempt calls nothing.
     */
    public synchronized void startEasyLink(EasyLinkParams params, EasyLinkCallBack callback) {
        if (running != null) {
            running.cancel();
        }
        running = new Attempt(params, callback);
        running.start();
    }

    /** Stops the running attempt, if any, and reports onSuccess(0, "easylink stopped") on the calling thread. */
    public void stopEasyLink(EasyLinkCallBack callback) {
        synchronized (this) {
            if (running != null) {
                running.cancel();
                running = null;
            }
        }
        callback.onSuccess(CODE_SUCCESS, "easylink stopped");
    }

    private static final class Attempt extends Thread {
        private final EasyLinkParams params;
        private final EasyLinkCallBack callback;
        private volatile boolean stopped;
        private volatile Socket socket;

        Attempt(EasyLinkParams params, EasyLinkCallBack callback) {
            super("EasyLink");
            setDaemon(true);
            this.params = params;
            this.callback = callback;
        }

        void cancel() {
            stopped = true;
            interrupt();
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void run() {
            long deadline = System.currentTimeMillis() + params.runSecond * 1000L;
            try (Socket s = connect(deadline)) {
                if (s == null) {
                    fail(CODE_TIMEOUT, "easylink timeout");
                    return;
                }
                String line = "EASYLINK\t" + params.ssid + "\t" + (params.password == null ? "" : params.password) + "\n";
                OutputStream out = s.getOutputStream();
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.flush();
                s.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String[] parts = answer == null ? new String[0] : answer.split("\t");
                if (parts.length >= 3 && parts[0].equals("OK")) {
                    if (!stopped) {
                        callback.onSuccess(CODE_SUCCESS, "{\"ip\":\"" + parts[1] + "\",\"mac\":\"" + parts[2] + "\"}");
                    }
                } else {
                    fail(CODE_ERROR, answer == null ? "easylink: connection closed" : "easylink: bad answer " + answer);
                }
            } catch (SocketTimeoutException e) {
                fail(CODE_TIMEOUT, "easylink timeout");
            } catch (IOException e) {
                fail(CODE_ERROR, "easylink: " + e.getMessage());
            }
        }

        private void fail(int code, String message) {
            if (!stopped) {
                callback.onFailure(code, message);
            }
        }

        /** Connects, trying again every sleeptime ms until something listens; null when the time ran out or on stop. */
        private Socket connect(long deadline) throws IOException {
            InetSocketAddress address = provisionAddress();
            while (!stopped) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                Socket s = new Socket();
                socket = s;
                if (stopped) {
                    s.close();
                    return null;
                }
                try {
                    s.connect(address, (int) left);
                    return s;
                } catch (SocketTimeoutException e) {
                    s.close();
                    return null;
                } catch (IOException e) {
                    s.close();
                    try {
                        Thread.sleep(Math.max(1, params.sleeptime));
                    } catch (InterruptedException ie) {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    private static InetSocketAddress provisionAddress() {
        String value = System.getProperty("sku.provision.address", "127.0.0.1:11290");
        int colon = value.lastIndexOf(':');
        return new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
    }
}
