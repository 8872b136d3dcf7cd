/*
 * Starts the app's launcher screen under Robolectric and prints what each screen shows, as a smoke
 * run rather than a set of assertions. It follows the intent InitActivity starts into MainActivity
 * and grants MainActivity its permissions. It then advances AppHost's clock in steps, printing the
 * device list with each row's light state, and clicks through four tabs. The main method runs this
 * same test through JUnit so it can be started as a plain program, with exit code 0 on success and
 * 1 on failure.
 */
package com.valravia.sku;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravia.sku.activity.InitActivity;
import com.valravia.sku.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** "Start the app": the launcher activity under Robolectric beside the stand-ins, printing what the screens show. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        // Runs the single launch test and prints each failure's stack trace to standard error.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("launch " + (r.wasSuccessful() ? "ok" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The host is created before any activity, so it is already in place when the splash
        // screen starts.
        AppHost host = new AppHost();
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        System.out.println("splash: " + splash.getClass().getSimpleName());
        // The one-element array lets the lambda store the intent it finds. The wait ends as soon
        // as the splash screen has asked for its next activity, or after 5 s.
        Intent[] next = new Intent[1];
        host.waitFor(5000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        host.grantRequestedPermissions(main);
        for (int i = 1; i <= 3; i++) {
            // Three rounds of 3000 ms, printed as 3, 6 and 9 s.
            host.run(3000);
            System.out.println("main screen after " + 3 * i + " s: " + AppHost.screen(main) + lights(main));
        }
        // Each tab click is followed by 2500 ms of host time before its screen is printed under
        // the tab's resource entry name.
        int[] tabs = {R.id.main_tab_clocking, R.id.main_tab_news, R.id.ib_main_tab_ir, R.id.main_tab_dev_list};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            host.run(2500);
            System.out.println("tab " + main.getResources().getResourceEntryName(tab) + ": " + AppHost.screen(main));
        }
        host.close();
    }

    /** The light icon of each device-list row, which the screen's texts don't show. */
    private static String lights(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_devices);
        StringBuilder out = new StringBuilder("\n  lights:");
        // Only the rows the RecyclerView currently has attached as children are listed, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Robolectric's shadow tells which drawable resource the icon was created from. Only
            // device_list_light counts as on, and any other icon prints as off.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_device_state)).getDrawable()).getCreatedFromResId();
            out.append(' ').append(((TextView) row.findViewById(R.id.tv_device_name)).getText())
                    .append(icon == R.drawable.device_list_light ? " on" : " off");
        }
        return out.toString();
    }
}
