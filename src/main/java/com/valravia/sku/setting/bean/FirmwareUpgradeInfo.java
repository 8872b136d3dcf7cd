/*
 * Describes a firmware upgrade order and turns it into a datagram. Gson writes the object as JSON
 * under the key FotaInfo, the JSON is encoded as US-ASCII bytes, and
 * DatagramToolsKt.upgradeDeviceFirmware builds from those bytes the array returned to the caller.
 * FotaInfo carries the target, version, download URL, MD5 and a force flag.
 */
package com.valravia.sku.setting.bean;

import com.valravia.sku.wifi.util.DatagramToolsKt;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import kotlin.text.Charsets;

public class FirmwareUpgradeInfo {
    @SerializedName("FotaInfo")
    private FotaInfo fotaInfo;

    public FirmwareUpgradeInfo() {
    }

    public FirmwareUpgradeInfo(FotaInfo fotaInfo) {
        this.fotaInfo = fotaInfo;
    }

    @Override
    public String toString() {
        return "FirmwareUpgradeInfo{" +
                "fotaInfo=" + fotaInfo +
                '}';
    }

    /**
     * A new Gson with default settings is used, so null fields are left out and static constants
     * are never written. For example, a FotaInfo with target "mcu" and no md5 yields JSON like
     * {"FotaInfo":{"force":true,"target":"mcu",...}} with no md5 key. US-ASCII encoding turns any
     * non-ASCII character into '?'.
     */
    public byte[] obtainUpgradeDeviceFirmwareData() {
        final Gson gson = new Gson();
        return DatagramToolsKt.upgradeDeviceFirmware(gson.toJson(this).getBytes(Charsets.US_ASCII));
    }

    public FotaInfo getFotaInfo() {
        return fotaInfo;
    }

    public void setFotaInfo(FotaInfo fotaInfo) {
        this.fotaInfo = fotaInfo;
    }

    public static class FotaInfo {
        public static final String TARGET_MCU = "mcu";
        public static final String TARGET_WIFI = "wifi";

        @SerializedName("force")
        private boolean force = true;
        @SerializedName("target")
        private String target;
        @SerializedName("version")
        private String version;
        @SerializedName("url")
        private String url;
        @SerializedName("md5")
        private String md5;

        public FotaInfo() {
        }

        public FotaInfo(String target, String version, String url, String md5) {
            this.target = target;
            this.version = version;
            this.url = url;
            this.md5 = md5;
        }

        @Override
        public String toString() {
            return "FotaInfo{" +
                    "target='" + target + '\'' +
                    ", version='" + version + '\'' +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", force=" + force +
                    '}';
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public boolean isForce() {
            return force;
        }

        public void setForce(boolean force) {
            this.force = force;
        }
    }
}
