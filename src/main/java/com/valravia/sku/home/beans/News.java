/*
 * News item that Gson fills from the JSON keys title and url, and that travels between Android
 * components as a Parcelable by writing both strings and reading them back through CREATOR.
 */
package com.valravia.sku.home.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One news item; the whole item is handed to the web page.
 */
public final class News implements Parcelable {
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public News(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString is the title and the
            // second the url, matching the order writeToParcel wrote them.
            return new News(source.readString(), source.readString());
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
