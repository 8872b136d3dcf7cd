/*
 * Stand-in for one smart-home WiFi wall panel (main panel 4096, extending panel 4097 or IR module
 * 4098): its state, its UDP discovery body and its answers to TCP commands, laid out as the app's
 * parsers read them (shared/PROTOCOL.md). PanelStandIn does the networking around it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Panel {
    public static final int MAIN = 4096, EXTENDING = 4097, IR = 4098;
    static final byte[] NO_MAC = new byte[6];

    public final int type;
    public final String ip, model;
    final byte[] mac;
    private String name, netmask = "255.0.0.0", gateway = "127.0.0.1";
    private int hw, sw;
    private byte systemState;                 // 0 online, 1 wifi (sw) upgrading, 2 mcu (hw) upgrading
    private volatile boolean online = true;
    volatile long upgradeMillis = 3000;
    private int showMe;
    private List<Panel> peers = List.of();
    // main panel (K keys, C channels)
    private byte[] keyColor = {}, keyVoice = {}, keyFn = {}, state = {}, openDelay = {}, closeDelay = {};
    private final byte[] weekdays = new byte[7];        // index 0 = Sunday
    private final int[] schedule = new int[4];          // open hour, open minute, close hour, close minute
    private byte effect;
    private boolean bgLamp, voice, voiceResp;
    private final byte[][] boundExt = {new byte[6], new byte[6]};
    private final Map<String, Integer> boundIr = new LinkedHashMap<>();   // IR MAC -> function 1/2/3
    private final int[] curtainAction = new int[2];     // last 0x10 action per curtain (1 open, 2 close, 3 stop)
    private int pairingCurtain, curtainRemotes;
    // extending panel and IR module
    private byte[] master = NO_MAC.clone();             // MAC of the main panel it is bound to
    private int extKeys;
    // IR module
    private boolean acConfigured, fanConfigured;
    private int acSwitch, acMode, acSpeed, acTemp = 26, matched, lastTest = -1;
    private final List<Integer> fanCommands = new ArrayList<>();

    Panel(int type, String ip, String mac, String model, String name, int hw, int sw) {
        this.type = type;
        this.ip = ip;
        this.mac = macBytes(mac);
        this.model = model;
        this.name = name;
        this.hw = hw;
        this.sw = sw;
    }

    /** The four stand-in panels: two main panels, one extending panel, one IR module. */
    static List<Panel> defaults() {
        Panel living = new Panel(MAIN, "127.0.0.2", "02:5A:11:A0:00:02", "APanel-LN03-BF", "客厅", 10837, 20206);
        living.mainState(new int[]{1, 0, 1}, new int[]{0, 2, 5}, new int[]{0, 3, 5}, new int[]{0, 1, 2, 3, 4, 5}, 1,
                new int[]{0x01, 0x05, 0x04, 0x1E, 0x1D, 0x00}, new int[]{7, 8, 9, 1, 2, 6}, true, true, true,
                new int[]{0, 1, 1, 1, 1, 1, 0}, 7, 30, 22, 0);
        Panel bedroom = new Panel(MAIN, "127.0.0.3", "02:5A:11:A0:00:03", "APanel-LN03-A", "卧室", 10838, 20206);
        bedroom.mainState(new int[]{0, 1, 0}, new int[]{1, 1, 1}, new int[]{2, 2, 2}, new int[]{3, 3, 3, 0, 0, 0}, 0,
                new int[]{0x13, 0x14, 0x1A, 0x00, 0x00, 0x00}, new int[]{7, 8, 9, 3, 4, 5}, false, true, false,
                new int[]{1, 1, 1, 1, 1, 1, 1}, 8, 0, 23, 30);
        Panel hall = new Panel(EXTENDING, "127.0.0.4", "02:5A:11:B0:00:04", "APanel-LN03-BD", "玄关", 10205, 20206);
        hall.extKeys = 4;
        hall.bgLamp = true;
        Panel ir = new Panel(IR, "127.0.0.5", "02:5A:11:C0:00:05", "APANEL-IR", "客厅红外", 10103, 20206);
        ir.acConfigured = true;
        ir.acMode = 1;
        List<Panel> all = List.of(living, bedroom, hall, ir);
        for (Panel p : all) p.peers = all;
        return all;
    }

    private void mainState(int[] st, int[] open, int[] close, int[] colors, int eff, int[] voices, int[] fns,
                           boolean bg, boolean vo, boolean resp, int[] week, int oh, int om, int ch, int cm) {
        state = bytes(st);
        openDelay = bytes(open);
        closeDelay = bytes(close);
        keyColor = bytes(colors);
        effect = (byte) eff;
        keyVoice = bytes(voices);
        keyFn = bytes(fns);
        bgLamp = bg;
        voice = vo;
        voiceResp = resp;
        System.arraycopy(bytes(week), 0, weekdays, 0, 7);
        schedule[0] = oh; schedule[1] = om; schedule[2] = ch; schedule[3] = cm;
    }

    // ---------------------------------------------------------------- UDP discovery body

    /** Body of this panel's discovery reply: Device.java's layout for 4096, ExtendingPanel.java's otherwise. */
    public synchronized byte[] udpBody() {
        if (type != MAIN) {
            return ByteBuffer.allocate(83).putShort((short) hw).putShort((short) sw).put(fixed(model, 32))
                    .put(fixed(name, 32)).put(mac).put(master).put((byte) extKeys).put(flag(bgLamp))
                    .put(systemState).array();
        }
        int k = keyFn.length, c = state.length;
        ByteBuffer b = ByteBuffer.allocate(166 + 3 * k + 3 * c);
        b.putShort((short) hw).putShort((short) sw).put(fixed(model, 32)).put(fixed(name, 32))
                .put(fixed(ip, 20)).put(fixed(netmask, 20)).put(fixed(gateway, 20))
                .put((byte) k).put(keyColor).put(effect).put(keyVoice)
                .put(flag(bgLamp)).put(flag(voice)).put(flag(voiceResp)).put(weekdays);
        for (int v : schedule) b.put((byte) v);
        b.put((byte) c).put(state).put(openDelay).put(closeDelay)
                .put(mac).put((byte) curtainFlag()).put((byte) boundCount()).put(keyFn)
                .put(boundExt[0]).put(boundExt[1]).put(systemState);
        return b.array();
    }

    /** Device.updateCurtainCountInControlling: curtains follow the functions of keys 4 and 5 (index 3, 4). */
    synchronized int curtainFlag() {
        if (keyFn.length < 5) return 0;
        int k3 = keyFn[3], k4 = keyFn[4];
        if (k3 == 1) return k4 == 2 ? 3 : 1;
        if (k3 == 2) return k4 == 1 ? 3 : 2;
        return k4 == 1 ? 1 : k4 == 2 ? 2 : 0;
    }

    private int boundCount() {
        return (Arrays.equals(boundExt[0], NO_MAC) ? 0 : 1) + (Arrays.equals(boundExt[1], NO_MAC) ? 0 : 1);
    }

    // ---------------------------------------------------------------- TCP commands (7E frames)

    /** Answers one command; returns {error, data...}. error 0 ok, 1 execution failed, 2 bad command. */
    synchronized byte[] command(int cmd, byte[] d) {
        if (type != MAIN && cmd != 0x03 && cmd != 0x0D && cmd != 0x0E) return err(2);
        int k = keyFn.length, c = state.length;
        switch (cmd) {
            case 0x01:
                return ok(concat(fixed(ip, 20), fixed(netmask, 20), fixed(gateway, 20)));
            case 0x02:   // static IP: a stand-in cannot move, so only mask and gateway of its own IP change
                if (d.length != 60 || !text(d, 0, 20).equals(ip)) return err(1);
                netmask = text(d, 20, 20);
                gateway = text(d, 40, 20);
                return ok(concat(fixed(ip, 20), fixed(netmask, 20), fixed(gateway, 20)));
            case 0x03: {
                String n = text(d, 0, d.length);
                if (n.isEmpty() || utf8(n).length >= 32) return err(2);
                name = n;
                return ok(utf8(n));
            }
            case 0x04: case 0x05: {
                if (d.length != c) return err(2);
                byte[] delays = cmd == 0x04 ? openDelay : closeDelay;
                System.arraycopy(d, 0, delays, 0, c);
                return ok(delays.clone());
            }
            case 0x06:
                if (!pairs(d, k, 6)) return err(2);
                for (int i = 0; i < d.length; i += 2) keyColor[d[i] - 1] = d[i + 1];
                return ok(pairsOf(keyColor));
            case 0x07:
                if (d.length != 1 || d[0] < 0 || d[0] > 4) return err(2);
                effect = d[0];
                return ok(effect);
            case 0x08: case 0x09: case 0x0D: {
                if (d.length != 1 || (d[0] & 0xFE) != 0) return err(2);
                boolean on = d[0] == 1;
                if (cmd == 0x08) voice = on; else if (cmd == 0x09) voiceResp = on; else bgLamp = on;
                return ok(d[0]);
            }
            case 0x0A: {   // 7 weekday flags from Sunday, open h, open m, close h, close m
                if (d.length != 11 || d[7] < 0 || d[7] > 23 || d[9] < 0 || d[9] > 23
                        || d[8] < 0 || d[8] > 59 || d[10] < 0 || d[10] > 59) return err(2);
                for (int i = 0; i < 7; i++) if ((d[i] & 0xFE) != 0) return err(2);
                System.arraycopy(d, 0, weekdays, 0, 7);
                for (int i = 0; i < 4; i++) schedule[i] = d[7 + i];
                return ok(d.clone());
            }
            case 0x0B:   // pairs (channel, 0/1); no pairs just reports
                if (d.length > 0 && !pairs(d, c, 1)) return err(2);
                for (int i = 0; i < d.length; i += 2) state[d[i] - 1] = d[i + 1];
                return ok(pairsOf(state));
            case 0x0C:
                if (!pairs(d, k, 0x1E)) return err(2);
                for (int i = 0; i < d.length; i += 2) keyVoice[d[i] - 1] = d[i + 1];
                return ok(pairsOf(keyVoice));
            case 0x0E:
                return upgrade(d);
            case 0x10:
                if (d.length != 2 || d[0] < 1 || d[0] > 2 || d[1] < 1 || d[1] > 3) return err(2);
                if ((curtainFlag() & d[0]) == 0) return err(1);   // no key drives this curtain
                curtainAction[d[0] - 1] = d[1];
                return ok(d.clone());
            case 0x14:
                if (d.length != 1 || d[0] < 0 || d[0] > 2) return err(2);
                curtainRemotes = d[0];
                return ok(d[0]);
            case 0x15:
                if (d.length != 1 || d[0] < 1 || d[0] > 2) return err(2);
                if ((curtainFlag() & d[0]) == 0) return err(1);
                pairingCurtain = d[0];
                return ok(d[0]);
            case 0x16: {   // [1 bind / 0 unbind, mac6] into the two extending-panel slots
                if (d.length != 7 || (d[0] & 0xFE) != 0) return err(2);
                byte[] m = Arrays.copyOfRange(d, 1, 7);
                int slot = Arrays.equals(boundExt[0], m) ? 0 : Arrays.equals(boundExt[1], m) ? 1 : -1;
                if (d[0] == 1 && slot < 0) {
                    slot = Arrays.equals(boundExt[0], NO_MAC) ? 0 : Arrays.equals(boundExt[1], NO_MAC) ? 1 : -1;
                    if (slot < 0 || Arrays.equals(m, NO_MAC)) return err(1);   // both slots taken
                    boundExt[slot] = m;
                } else if (d[0] == 0) {
                    if (slot < 0) return err(1);
                    boundExt[slot] = NO_MAC.clone();
                }
                bindPeer(m, d[0] == 1);
                return ok(d.clone());
            }
            case 0x17:
                if (d.length != 2 || d[0] < 1 || d[0] > k || d[1] < 0 || d[1] > 9) return err(2);
                keyFn[d[0] - 1] = d[1];
                return ok(d.clone());
            case 0x19: {   // [1 bind / 0 unbind, mac6, IR function 1 AC / 2 fan / 3 both]
                if (d.length != 8 || (d[0] & 0xFE) != 0 || d[7] < 1 || d[7] > 3) return err(2);
                String m = macText(Arrays.copyOfRange(d, 1, 7));
                if (d[0] == 1) boundIr.put(m, (int) d[7]);
                else if (boundIr.remove(m) == null) return err(1);
                bindPeer(Arrays.copyOfRange(d, 1, 7), d[0] == 1);
                return ok(d.clone());
            }
            case 0x1A: {   // main MAC, n, n x (type, mac): 0 BD / 0x80 CD extending panels, 3 IR modules
                ByteBuffer b = ByteBuffer.allocate(7 + 7 * (2 + boundIr.size())).put(mac).put((byte) 0);
                int n = 0;
                for (byte[] m : boundExt) {
                    if (Arrays.equals(m, NO_MAC)) continue;
                    Panel p = peer(m);
                    b.put((byte) (p != null && p.model.endsWith("CD") ? 0x80 : 0)).put(m);
                    n++;
                }
                for (String m : boundIr.keySet()) { b.put((byte) 3).put(macBytes(m)); n++; }
                b.put(6, (byte) n);
                return ok(Arrays.copyOf(b.array(), b.position()));
            }
            default:
                return err(2);
        }
    }

    Panel peer(byte[] m) {
        for (Panel p : peers) if (Arrays.equals(p.mac, m)) return p;
        return null;
    }

    /** A bound extending panel / IR module reports this panel's MAC as its master (locks: main, then peer). */
    private void bindPeer(byte[] m, boolean bind) {
        Panel p = peer(m);
        if (p == null || p.type == MAIN) return;
        if (bind) p.setMaster(mac);
        else if (p.masterMac().equals(macText(mac))) p.setMaster(NO_MAC);
    }

    private static final Gson GSON = new Gson();

    /** 0x0E: {"FotaInfo":{"target":"mcu"|"wifi","version":"10838",...}} → state 2/1 for a while, then the new version. */
    private byte[] upgrade(byte[] d) {
        String target;
        int version;
        try {
            JsonObject fota = GSON.fromJson(new String(d, StandardCharsets.US_ASCII), JsonObject.class)
                    .getAsJsonObject("FotaInfo");
            target = fota.get("target").getAsString();
            version = Integer.parseInt(fota.get("version").getAsString());
        } catch (RuntimeException e) {
            return err(2);
        }
        boolean mcu = "mcu".equals(target);
        if (!mcu && !"wifi".equals(target) || version <= 0 || version > 0xFFFF) return err(2);
        if (systemState != 0) return err(1);
        systemState = (byte) (mcu ? 2 : 1);
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(upgradeMillis);
            } catch (InterruptedException ignored) {
                // finish the upgrade at once
            }
            synchronized (Panel.this) {
                if (mcu) hw = version; else sw = version;
                systemState = 0;
            }
        }, "upgrade-" + ip);
        t.setDaemon(true);
        t.start();
        return ok();
    }

    // ---------------------------------------------------------------- IR module TLVs (port 9099)

    /**
     * Accept rule for 0x01 match, the counterpart of HttpStandIn.codeFile: value = [codeType 1 AC /
     * 2 fan] + code bytes. A code is accepted only if it starts with "IR", its byte 2 names the
     * category of the code type (1 = air conditioner for codeType 1, 7 = fan for codeType 2) and its
     * last byte is the 8-bit sum of all bytes before it. The HTTP stand-in corrupts that sum in
     * every even-numbered code set (irda_c_b_2.bin, _4 ...), so those are rejected.
     */
    static boolean acceptsCode(byte[] v) {
        if (v.length < 7 || v[1] != 'I' || v[2] != 'R') return false;
        if (v[3] != (v[0] == 1 ? 1 : v[0] == 2 ? 7 : -1)) return false;
        int sum = 0;
        for (int i = 1; i < v.length - 1; i++) sum += v[i];
        return (byte) sum == v[v.length - 1];
    }

    /** Answers one IR TLV request; returns the whole reply TLV, or null for types that have none. */
    synchronized byte[] irCommand(int t, byte[] v) {
        switch (t) {
            case 0x01:
                matched = acceptsCode(v) ? v[0] : 0;
                return tlv(0x81, status(matched != 0));
            case 0x02:
                lastTest = v.length > 0 ? v[0] : -1;
                return tlv(0x82, status(matched != 0));
            case 0x03: {
                boolean saved = matched != 0;
                if (matched == 1) acConfigured = true;
                if (matched == 2) fanConfigured = true;
                matched = 0;
                return tlv(0x83, status(saved));
            }
            case 0x04:
                return tlv(0x84, flag(acConfigured), (byte) acSwitch, (byte) acMode, (byte) acSpeed, (byte) acTemp,
                        flag(fanConfigured));
            case 0x05: {
                boolean done = false;
                if (v.length == 5 && v[0] == 0 && acConfigured && (v[1] & 0xFE) == 0 && v[2] >= 0 && v[2] <= 3
                        && v[3] >= 0 && v[3] <= 3 && v[4] >= 16 && v[4] <= 30) {
                    acSwitch = v[1]; acMode = v[2]; acSpeed = v[3]; acTemp = v[4];
                    done = true;
                } else if (v.length == 2 && v[0] == 1 && fanConfigured && v[1] >= 1 && v[1] <= 3) {
                    fanCommands.add((int) v[1]);
                    done = true;
                }
                return tlv(0x85, status(done));
            }
            case 0x06: {
                String n = text(v, 0, v.length);
                if (!n.isEmpty()) name = n;
                return tlv(0x86, utf8(name));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- state accessors for tests

    public synchronized String name() { return name; }
    public String mac() { return macText(mac); }
    public synchronized int hardwareVersion() { return hw; }
    public synchronized int softwareVersion() { return sw; }
    public synchronized int systemState() { return systemState; }
    public boolean isOnline() { return online; }
    void setOnline(boolean on) { online = on; }
    public synchronized int showMeCount() { return showMe; }
    synchronized void showMe() { showMe++; }
    public synchronized int[] channelStates() { return ints(state); }
    public synchronized int[] openDelays() { return ints(openDelay); }
    public synchronized int[] closeDelays() { return ints(closeDelay); }
    public synchronized int[] keyColors() { return ints(keyColor); }
    public synchronized int effect() { return effect; }
    public synchronized int[] keyVoices() { return ints(keyVoice); }
    public synchronized int[] keyFunctions() { return ints(keyFn); }
    public synchronized boolean backgroundLamp() { return bgLamp; }
    public synchronized boolean voiceSwitch() { return voice; }
    public synchronized boolean voiceResponse() { return voiceResp; }
    public synchronized int[] voiceWeekdays() { return ints(weekdays); }
    /** {open hour, open minute, close hour, close minute}. */
    public synchronized int[] voiceSchedule() { return schedule.clone(); }
    /** Last 0x10 action per curtain (1 open, 2 close, 3 stop, 0 none). */
    public synchronized int[] curtainActions() { return curtainAction.clone(); }
    /** Curtain (1/2) whose remote pairing 0x15 started last, 0 none. */
    public synchronized int pairingCurtain() { return pairingCurtain; }
    public synchronized String[] boundExtendingMacs() { return new String[]{macText(boundExt[0]), macText(boundExt[1])}; }
    /** IR MACs bound by 0x19, each with its function (1 AC, 2 fan, 3 both). */
    public synchronized Map<String, Integer> boundIr() { return new LinkedHashMap<>(boundIr); }
    /** Extending panel / IR module: the main panel it is bound to, 00:00:00:00:00:00 if none. */
    public synchronized String masterMac() { return macText(master); }
    synchronized void setMaster(byte[] m) { master = m.clone(); }
    /** IR module: {AC configured 0/1, switch, mode, speed, temperature, fan configured 0/1}. */
    public synchronized int[] irStatus() {
        return new int[]{acConfigured ? 1 : 0, acSwitch, acMode, acSpeed, acTemp, fanConfigured ? 1 : 0};
    }
    public synchronized List<Integer> fanCommands() { return new ArrayList<>(fanCommands); }
    /** IR module: flag of the last 0x02 test request, -1 none. */
    public synchronized int lastIrTest() { return lastTest; }

    @Override
    public String toString() {
        return String.format("%s %d %-14s %s %s hw %d sw %d%s", ip, type, model, mac(), name(), hardwareVersion(),
                softwareVersion(), type == MAIN ? " keys " + Arrays.toString(keyFunctions()) + " channels "
                + Arrays.toString(channelStates()) + " curtains " + curtainFlag() : "");
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] ok(byte... data) {
        byte[] r = new byte[data.length + 1];
        System.arraycopy(data, 0, r, 1, data.length);
        return r;
    }

    private static byte[] err(int code) { return new byte[]{(byte) code}; }

    private static byte[] tlv(int type, byte... value) {
        byte[] r = new byte[value.length + 3];
        r[0] = (byte) type;
        r[1] = (byte) value.length;          // length little-endian
        r[2] = (byte) (value.length >> 8);
        System.arraycopy(value, 0, r, 3, value.length);
        return r;
    }

    private static byte status(boolean success) { return (byte) (success ? 0 : 1); }

    private static byte flag(boolean b) { return (byte) (b ? 1 : 0); }

    /** Even-length list of (1-based index <= count, value 0..max) pairs. */
    private static boolean pairs(byte[] d, int count, int max) {
        if (d.length == 0 || d.length % 2 != 0) return false;
        for (int i = 0; i < d.length; i += 2) {
            if (d[i] < 1 || d[i] > count || d[i + 1] < 0 || d[i + 1] > max) return false;
        }
        return true;
    }

    private static byte[] pairsOf(byte[] values) {
        byte[] r = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            r[2 * i] = (byte) (i + 1);
            r[2 * i + 1] = values[i];
        }
        return r;
    }

    static byte[] fixed(String s, int width) {
        return Arrays.copyOf(utf8(s), width);
    }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    /** NUL-terminated UTF-8 text in d[from, from + len). */
    private static String text(byte[] d, int from, int len) {
        int end = from;
        while (end < from + len && d[end] != 0) end++;
        return new String(d, from, end - from, StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[]... parts) {
        ByteBuffer b = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) b.put(p);
        return b.array();
    }

    private static byte[] bytes(int[] v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    private static int[] ints(byte[] v) {
        int[] r = new int[v.length];
        for (int i = 0; i < v.length; i++) r[i] = v[i];
        return r;
    }

    static String macText(byte[] m) {
        StringBuilder s = new StringBuilder();
        for (byte b : m) s.append(s.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
        return s.toString();
    }

    static byte[] macBytes(String m) {
        byte[] r = new byte[6];
        String[] p = m.split(":");
        for (int i = 0; i < 6; i++) r[i] = (byte) Integer.parseInt(p[i], 16);
        return r;
    }
}
