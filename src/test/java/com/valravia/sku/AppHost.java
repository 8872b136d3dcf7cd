package com.valravia.sku;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valravia.sku.device.services.HeartbeatService;
import com.valravia.sku.device.services.TCPConnectivityService;
import com.valravia.sku.home.services.BindableUDPBroadcastService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.HttpStandIn;
import standin.PanelStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part for runs and tests: WiFi on and connected, the app's services created
 * when they are bound or started, the main looper run in step with real time, and the stand-ins on loopback.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final PanelStandIn panels = new PanelStandIn();
    public final HttpStandIn http = new HttpStandIn();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AppHost() throws Exception {
        // A fresh process: a bus left from an earlier test may hold a stuck main-thread poster.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        panels.start();
        http.start();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(PanelStandIn.WIFI_SSID);
        shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        for (Class<? extends Service> c : java.util.Arrays.asList(BindableUDPBroadcastService.class,
                TCPConnectivityService.class, HeartbeatService.class)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(c).create();
            services.put(c.getName(), controller);
            Intent intent = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    controller.get().onBind(intent));
        }
    }

    /** Runs the main looper for about ms of real time, handing started services their intents. */
    public void run(long ms) {
        waitFor(ms, () -> false);
    }

    /** Runs like run() until the condition holds; false when ms passed first. */
    public boolean waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
                // Robolectric lists bound intents here too; the app starts its services only with extras.
                if (controller != null && intent.getExtras() != null) controller.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Answers the activity's pending permission request as a user who allows it, the way the system does. */
    public void grantRequestedPermissions(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) return;
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** The texts of the visible views, in screen order. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof WebView ? "page " + ((WebView) view).getUrl() : "";
        if (text != null && text.length() > 0) out.append(out.length() == 0 ? "" : " | ").append(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public void close() {
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // A service the app never started has nothing to close (HeartbeatService's socket).
            }
        }
        panels.stop();
        http.stop();
        // The process ends here on a phone, and its heartbeat timers (named after their panel's IP) with it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("127.")) thread.stop();
        }
    }
}
