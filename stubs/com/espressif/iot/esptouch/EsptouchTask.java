// Stand-in for the EspTouch library's EsptouchTask (com.espressif.iot.esptouch), which no registry here
// serves. Instead of encoding the credentials in UDP packet lengths, it sends them to the panel stand-in
// over TCP at the system property sku.provision.address ("host:port", default 127.0.0.1:11290) as the line
// "ESPTOUCH\t<ssid>\t<bssid>\t<password>\n", and reads "OK\t<device bssid>\t<device ip>\n" lines back.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EsptouchTask {

    /** How long one run may take, connecting included. */
    private static final long TIMEOUT_MILLIS = 60_000;
    /** Pause between connection attempts while nothing listens at the provisioning address. */
    private static final long RETRY_MILLIS = 500;

    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;
    private volatile IEsptouchListener listener;
    private volatile boolean cancelled;
    private volatile Socket socket;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.ssid = apSsid;
        this.bssid = apBssid;
        this.password = apPassword;
    }

    /** Broadcast or multicast UDP packets in the real library; the TCP line is the same either way. */
    public void setPackageBroadcast(boolean broadcast) {
    }

    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until expectTaskResultCount devices answered (0 or less: as many as answer in the time),
     * the panel closed the connection, the timeout passed or interrupt() was called. Returns the devices'
     * results, or a single failed result if none answered.
     */
    public List<EsptouchResult> executeForResults(int expectTaskResultCount) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        int expected = expectTaskResultCount <= 0 ? Integer.MAX_VALUE : expectTaskResultCount;
        List<EsptouchResult> results = new ArrayList<>();
        try (Socket s = connect(deadline)) {
            if (s != null) {
                String line = "ESPTOUCH\t" + text(ssid) + "\t" + bssidText(bssid) + "\t" + text(password) + "\n";
                OutputStream out = s.getOutputStream();
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                while (results.size() < expected && !cancelled) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    s.setSoTimeout((int) left);
                    String answer = in.readLine();
                    if (answer == null) {
                        break;
                    }
                    String[] parts = answer.split("\t");
                    if (parts.length >= 3 && parts[0].equals("OK")) {
                        EsptouchResult result = new EsptouchResult(true, parts[1], InetAddress.getByName(parts[2]), false);
                        results.add(result);
                        IEsptouchListener l = listener;
                        if (l != null) {
                            l.onEsptouchResultAdded(result);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // a timeout, a refused or closed connection, or interrupt(): whatever was received counts
        } finally {
            socket = null;
        }
        if (results.isEmpty()) {
            return Collections.singletonList(new EsptouchResult(false, null, null, cancelled));
        }
        return results;
    }

    /** Stops a running executeForResults, which then returns what it had. */
    public void interrupt() {
        cancelled = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Connects to the provisioning address, trying again until it answers; null if the time ran out or the task was interrupted. */
    private Socket connect(long deadline) throws IOException {
        InetSocketAddress address = provisionAddress();
        while (!cancelled) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            Socket s = new Socket();
            socket = s;
            if (cancelled) {
                s.close();
                return null;
            }
            try {
                s.connect(address, (int) left);
                return s;
            } catch (IOException e) {
                s.close();
                if (cancelled || System.currentTimeMillis() + RETRY_MILLIS >= deadline) {
                    return null;
                }
                try {
                    Thread.sleep(RETRY_MILLIS);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    private static InetSocketAddress provisionAddress() {
        String value = System.getProperty("sku.provision.address", "127.0.0.1:11290");
        int colon = value.lastIndexOf(':');
        return new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String bssidText(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
