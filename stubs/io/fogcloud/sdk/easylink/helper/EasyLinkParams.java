// Stand-in for the EasyLink SDK's EasyLinkParams (io.fogcloud.sdk.easylink), which no registry here serves.
package io.fogcloud.sdk.easylink.helper;

public class EasyLinkParams {
    public String ssid;
    public String password;
    /** Milliseconds between tries while nothing listens at the provisioning address. */
    public int sleeptime = 50;
    /** Seconds one attempt may run before it fails with "easylink timeout". */
    public int runSecond = 60;
}
