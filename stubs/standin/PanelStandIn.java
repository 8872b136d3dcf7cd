/*
 * Stand-in for the smart-home WiFi wall panels on the LAN, all on loopback: two main panels
 * (127.0.0.2 客厅, 127.0.0.3 卧室), an extending panel (127.0.0.4) and an IR module (127.0.0.5),
 * speaking shared/PROTOCOL.md: UDP discovery on 11281/11282, TCP control on 18112 (IR TLVs on
 * 9099), and the WiFi provisioning listener that the EasyLink/EspTouch stand-ins talk to.
 * Tests use start()/stop() in-process; main() runs it standalone (stdin: "offline 127.0.0.2",
 * "online 127.0.0.2", "list", "quit").
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PanelStandIn {
    public static final int MAIN_UDP_PORT = 11281, OTHER_UDP_PORT = 11282, CONTROL_PORT = 18112, IR_PORT = 9099;
    /** The only WiFi credentials the provisioning listener accepts. */
    public static final String WIFI_SSID = "HomeWiFi", WIFI_PASSWORD = "12345678";
    static final long FRAME_GAP_MS = 150;

    private final List<Panel> panels = Panel.defaults();
    private final InetAddress broadcast;
    private final InetSocketAddress provisionAddress;
    private final List<DatagramSocket> udpSockets = new ArrayList<>();
    private final Map<Panel, DatagramSocket> senders = new ConcurrentHashMap<>();
    private final Map<Panel, ServerSocket> servers = new ConcurrentHashMap<>();
    private final Map<Panel, Set<Socket>> connections = new ConcurrentHashMap<>();
    private final Set<Socket> accepted = ConcurrentHashMap.newKeySet();
    private final List<String> provisionLog = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket provisionServer;
    private volatile boolean running;

    public PanelStandIn() {
        try {
            broadcast = loopback(InetAddress.getByName(System.getProperty("sku.scan.broadcast", "127.255.255.255")));
            String[] hp = System.getProperty("sku.provision.address", "127.0.0.1:11290").split(":");
            provisionAddress = new InetSocketAddress(loopback(InetAddress.getByName(hp[0])), Integer.parseInt(hp[1]));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        for (Panel p : panels) connections.put(p, ConcurrentHashMap.newKeySet());
    }

    private static InetAddress loopback(InetAddress a) {
        if (!a.isLoopbackAddress()) throw new IllegalArgumentException("stand-ins stay on 127.0.0.0/8: " + a);
        return a;
    }

    // ---------------------------------------------------------------- lifecycle and API

    public synchronized PanelStandIn start() throws IOException {
        if (running) return this;
        running = true;
        try {
            for (int port : new int[]{MAIN_UDP_PORT, OTHER_UDP_PORT}) {
                // Shares the port with the app's scanner (0.0.0.0) and receivers (bcast or 0.0.0.0):
                // all set SO_REUSEADDR, and broadcasts reach every one of them. The wildcard is used
                // because the JDK refuses to bind 127.x.x.255 on a plain IPv4 socket.
                DatagramSocket s = new DatagramSocket(null);
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(port));
                udpSockets.add(s);
                daemon("udp-" + port, () -> udpLoop(s));
            }
            for (Panel p : panels) {
                DatagramSocket s = new DatagramSocket(null);
                s.setBroadcast(true);
                s.bind(new InetSocketAddress(p.ip, 0));
                senders.put(p, s);
                if (p.isOnline()) listen(p);
            }
            ServerSocket ps = new ServerSocket();
            provisionServer = ps;
            ps.setReuseAddress(true);
            ps.bind(provisionAddress);
            daemon("provision", () -> acceptLoop(ps, this::provision));
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        return this;
    }

    public synchronized void stop() {
        running = false;
        udpSockets.forEach(DatagramSocket::close);
        udpSockets.clear();
        senders.values().forEach(DatagramSocket::close);
        senders.clear();
        for (Panel p : panels) unlisten(p);
        close(provisionServer);
        accepted.forEach(PanelStandIn::reset);   // e.g. provisioning clients still waiting
    }

    public boolean isRunning() { return running; }

    public List<Panel> panels() { return panels; }

    public Panel panel(String ip) {
        for (Panel p : panels) if (p.ip.equals(ip)) return p;
        throw new IllegalArgumentException("no stand-in panel at " + ip);
    }

    /** Offline: no UDP replies, TCP connections reset and connects refused; online undoes it. */
    public synchronized void setOnline(String ip, boolean online) {
        Panel p = panel(ip);
        p.setOnline(online);
        if (!running) return;
        if (online) {
            try {
                listen(p);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            unlisten(p);
        }
    }

    public boolean isOnline(String ip) { return panel(ip).isOnline(); }

    /** How long a 0x0E firmware upgrade reports its upgrading state before the new version shows. */
    public void setUpgradeMillis(long ms) { panels.forEach(p -> p.upgradeMillis = ms); }

    /** One line per provisioning request: "EASYLINK HomeWiFi accepted 127.0.0.2" and the like. */
    public List<String> provisionLog() { return new ArrayList<>(provisionLog); }

    // ---------------------------------------------------------------- UDP discovery

    private void udpLoop(DatagramSocket s) {
        byte[] buf = new byte[512];
        while (!s.isClosed()) {
            DatagramPacket pk = new DatagramPacket(buf, buf.length);
            try {
                s.receive(pk);
            } catch (IOException e) {
                return;
            }
            byte[] d = Arrays.copyOf(pk.getData(), pk.getLength());
            InetAddress from = pk.getAddress();
            // Only 7D frames from the app side whose CRC (8-bit sum of all bytes before it) is right;
            // our own replies (sent from a panel address) and anything off loopback are ignored.
            if (!from.isLoopbackAddress() || isPanelAddress(from) || d.length < 8 || d[0] != 0x7D
                    || (d[1] & 0xFF) + 3 != d.length || crc(d, d.length - 1) != d[d.length - 1]) continue;
            int code = d[6] & 0xFF;
            if (code == 0xFF && d[1] == 5) {
                for (Panel p : panels) {
                    if (p.isOnline() && udpPort(p) == s.getLocalPort()) reply(p, d);
                }
            } else if (code == 0xFE && d.length == 14) {   // "show me": 7D 0B ts FE mac6 crc
                Panel p = panels.stream().filter(q -> Arrays.equals(q.mac, Arrays.copyOfRange(d, 7, 13)))
                        .findFirst().orElse(null);
                if (p != null && p.isOnline() && udpPort(p) == s.getLocalPort()) p.showMe();
            }
        }
    }

    private static int udpPort(Panel p) { return p.type == Panel.MAIN ? MAIN_UDP_PORT : OTHER_UDP_PORT; }

    private boolean isPanelAddress(InetAddress a) {
        return panels.stream().anyMatch(p -> p.ip.equals(a.getHostAddress()));
    }

    /** 7D L ts(echoed) FF body crc, broadcast from the panel's own address to bcast:<same port>. */
    private void reply(Panel p, byte[] scan) {
        byte[] body = p.udpBody();
        byte[] f = new byte[body.length + 8];
        f[0] = 0x7D;
        f[1] = (byte) (body.length + 5);
        System.arraycopy(scan, 2, f, 2, 4);
        f[6] = (byte) 0xFF;
        System.arraycopy(body, 0, f, 7, body.length);
        f[f.length - 1] = crc(f, f.length - 1);
        DatagramSocket s = senders.get(p);
        try {
            if (s != null) s.send(new DatagramPacket(f, f.length, broadcast, udpPort(p)));
        } catch (IOException e) {
            // closed by stop()
        }
    }

    static byte crc(byte[] d, int len) {
        byte sum = 0;
        for (int i = 0; i < len; i++) sum += d[i];
        return sum;
    }

    // ---------------------------------------------------------------- TCP control

    private void listen(Panel p) throws IOException {
        if (servers.containsKey(p)) return;
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(p.ip, p.type == Panel.IR ? IR_PORT : CONTROL_PORT));
        servers.put(p, ss);
        daemon("tcp-" + p.ip, () -> acceptLoop(ss, s -> serve(p, s)));
    }

    private void unlisten(Panel p) {
        close(servers.remove(p));
        connections.get(p).forEach(PanelStandIn::reset);
    }

    /** Close with RST, so the app's reader gets an IOException rather than read() == -1 forever. */
    private static void reset(Socket s) {
        try {
            s.setSoLinger(true, 0);
        } catch (IOException ignored) {
            // already closed
        }
        close(s);
    }

    private interface Handler { void handle(Socket s) throws IOException; }

    private void acceptLoop(ServerSocket ss, Handler h) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                accepted.add(s);
                daemon("conn-" + s.getLocalAddress().getHostAddress(), () -> {
                    try (s) {
                        h.handle(s);
                    } catch (IOException ignored) {
                        // peer gone or stand-in stopped
                    } finally {
                        accepted.remove(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads request frames by length (several may share a segment) and answers each in one write. */
    private void serve(Panel p, Socket s) throws IOException {
        Set<Socket> open = connections.get(p);
        open.add(s);
        try {
            s.setTcpNoDelay(true);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[16384];
            int n = 0;
            while (p.isOnline()) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) return;
                n += r;
                int len;
                while ((len = p.type == Panel.IR ? tlvLength(buf, n) : frameLength(buf, n)) != 0) {
                    if (len < 0) {   // resync: drop bytes that cannot start a frame
                        System.arraycopy(buf, -len, buf, 0, n + len);
                        n += len;
                        continue;
                    }
                    byte[] frame = Arrays.copyOf(buf, len);
                    System.arraycopy(buf, len, buf, 0, n - len);
                    n -= len;
                    byte[] answer = p.type == Panel.IR ? irAnswer(p, frame) : answer(p, frame);
                    if (answer == null || !p.isOnline()) continue;
                    out.write(answer);
                    out.flush();
                    try {
                        Thread.sleep(FRAME_GAP_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (n == buf.length) return;   // garbage that never frames
            }
        } finally {
            open.remove(s);
            if (!p.isOnline()) reset(s);   // went offline while this connection was being set up
        }
    }

    /**
     * 7E L ts cmd data crc: L+3 bytes, except 0x0E (firmware JSON, whose L byte wraps), which ends
     * at the closing "}}" plus the CRC. Returns the frame length, 0 for "need more", or -k to drop k
     * leading bytes.
     */
    static int frameLength(byte[] b, int n) {
        if (n == 0) return 0;
        if (b[0] != 0x7E) {
            int k = 1;
            while (k < n && b[k] != 0x7E) k++;
            return -k;
        }
        if (n < 7) return 0;
        if (b[6] == 0x0E) {
            for (int i = 7; i + 1 < n; i++) {
                if (b[i] == '}' && b[i + 1] == '}') return i + 3 <= n ? i + 3 : 0;
            }
            return 0;
        }
        int len = (b[1] & 0xFF) + 3;
        return len < 8 ? -1 : len <= n ? len : 0;
    }

    /** IR TLV: type, length (little-endian, 2 bytes), value. */
    static int tlvLength(byte[] b, int n) {
        if (n < 3) return 0;
        int len = 3 + (b[1] & 0xFF) + ((b[2] & 0xFF) << 8);
        return len > 4096 ? -1 : len <= n ? len : 0;
    }

    /** 7F L ts(echoed) type err data crc, then one 0x00 (the app's reader wants it after the CRC). */
    static byte[] answer(Panel p, byte[] f) {
        int cmd = f[6] & 0xFF;
        byte[] r;
        if (crc(f, f.length - 1) != f[f.length - 1]) r = new byte[]{2};
        else if (cmd == 0x00) r = new byte[]{0};   // heartbeat
        else r = p.command(cmd, Arrays.copyOfRange(f, 7, f.length - 1));
        byte[] out = new byte[r.length + 9];
        out[0] = 0x7F;
        out[1] = (byte) (r.length + 5);
        System.arraycopy(f, 2, out, 2, 4);
        out[6] = (byte) cmd;
        System.arraycopy(r, 0, out, 7, r.length);
        out[out.length - 2] = crc(out, out.length - 2);
        return out;   // last byte stays 0x00
    }

    static byte[] irAnswer(Panel p, byte[] f) {
        byte[] r = p.irCommand(f[0] & 0xFF, Arrays.copyOfRange(f, 3, f.length));
        return r == null ? null : Arrays.copyOf(r, r.length + 1);   // trailing 0x00 as on 18112
    }

    // ---------------------------------------------------------------- WiFi provisioning

    /**
     * One UTF-8 line: EASYLINK\tssid\tpassword or ESPTOUCH\tssid\tbssid\tpassword. Only HomeWiFi /
     * 12345678 is accepted: EasyLink provisions a main panel (the first offline one, else the first)
     * and answers OK\tip\tMAC; EspTouch provisions the IR module and answers OK\tbssid\tip, the bssid
     * being its MAC as 12 lower-case hex digits. A provisioned panel comes online. Rejected requests
     * get no answer; the connection stays open until the client closes it.
     */
    private void provision(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        String[] f = line == null ? new String[0] : line.split("\t", -1);
        boolean easyLink = f.length == 3 && f[0].equals("EASYLINK"), espTouch = f.length == 4 && f[0].equals("ESPTOUCH");
        boolean accepted = (easyLink || espTouch) && f[1].equals(WIFI_SSID) && f[f.length - 1].equals(WIFI_PASSWORD);
        Panel p = !accepted ? null : panels.stream().filter(q -> (q.type == Panel.IR) == espTouch)
                .filter(q -> espTouch || q.type == Panel.MAIN).min((a, b) -> Boolean.compare(a.isOnline(), b.isOnline()))
                .orElse(null);
        provisionLog.add((f.length > 1 ? f[0] + " " + f[1] : String.valueOf(line)) + (p != null ? " accepted " + p.ip : " rejected"));
        if (p == null) {
            while (in.read() >= 0) {
                // keep the connection until the client gives up
            }
            return;
        }
        setOnline(p.ip, true);
        String answer = easyLink ? "OK\t" + p.ip + "\t" + p.mac() + "\n"
                : "OK\t" + p.mac().replace(":", "").toLowerCase() + "\t" + p.ip + "\n";
        s.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
    }

    // ---------------------------------------------------------------- misc

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, "standin-" + name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(AutoCloseable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
            // closing anyway
        }
    }

    public static void main(String[] args) throws Exception {
        PanelStandIn standIn = new PanelStandIn().start();
        standIn.panels.forEach(System.out::println);
        System.out.println("provisioning on " + standIn.provisionAddress + "; commands: offline|online <ip>, list, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("list")) standIn.panels.forEach(p -> System.out.println(p + (p.isOnline() ? "" : " (offline)")));
                else if (w.length == 2 && (w[0].equals("offline") || w[0].equals("online"))) {
                    standIn.setOnline(w[1], w[0].equals("online"));
                    System.out.println(w[1] + " " + w[0]);
                } else if (!w[0].isEmpty()) System.out.println("? " + line);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        if (line == null) Thread.currentThread().join();   // stdin closed (run in the background): keep serving
        standIn.stop();
    }
}
