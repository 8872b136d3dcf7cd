/*
 * Holds an upgrade-check response that Gson reads from the keys mcu, wifi and support: one Entity
 * per firmware target plus a list of supported panel strings. It is Parcelable so it can travel in
 * an Intent or Bundle. The two Entity objects go through Java serialization and the list goes as a
 * string list. The Parcel constructor must read them back in the same order that writeToParcel
 * wrote them.
 */
package com.valravia.sku.setting.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckUpgradeResult implements Parcelable {
    @SerializedName("mcu")
    private Entity mcu;
    @SerializedName("wifi")
    private Entity wifi;
    @SerializedName("support")
    private ArrayList<String> panelsSupported;

    public static Creator<CheckUpgradeResult> CREATOR = new Creator<CheckUpgradeResult>() {
        @Override
        public CheckUpgradeResult createFromParcel(Parcel in) {
            return new CheckUpgradeResult(in);
        }

        @Override
        public CheckUpgradeResult[] newArray(int size) {
            return new CheckUpgradeResult[size];
        }
    };

    public CheckUpgradeResult() {
    }

    /**
     * Reads mcu, then wifi, then the list, matching writeToParcel; panelsSupported is never null
     * after this constructor.
     */
    public CheckUpgradeResult(Parcel parcel) {
        mcu = (Entity) parcel.readSerializable();
        wifi = (Entity) parcel.readSerializable();
        panelsSupported = new ArrayList<>();
        parcel.readStringList(panelsSupported);
    }

    @Override
    public String toString() {
        // Prints only the two entities; panelsSupported is left out.
        return "CheckUpgradeResult{" +
                "mcu=" + mcu +
                ", wifi=" + wifi +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mcu);
        dest.writeSerializable(wifi);
        dest.writeStringList(panelsSupported);
    }

    public Entity getMcu() {
        return mcu;
    }

    public void setMcu(Entity mcu) {
        this.mcu = mcu;
    }

    public Entity getWifi() {
        return wifi;
    }

    public void setWifi(Entity wifi) {
        this.wifi = wifi;
    }

    public ArrayList<String> getPanelsSupported() {
        return panelsSupported;
    }

    public void setPanelsSupported(ArrayList<String> panelsSupported) {
        this.panelsSupported = panelsSupported;
    }

    /**
     * One firmware build as Gson reads it: md5, url and ver, the last mapped to version as an int.
     * It implements Serializable because writeToParcel stores it with writeSerializable.
     */
    public static class Entity implements Serializable {
        @SerializedName("md5")
        private String md5;
        @SerializedName("url")
        private String url;
        @SerializedName("ver")
        private int version;

        @Override
        public String toString() {
            return "Entity{" +
                    "md5='" + md5 + '\'' +
                    ", url='" + url + '\'' +
                    ", version=" + version +
                    '}';
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
