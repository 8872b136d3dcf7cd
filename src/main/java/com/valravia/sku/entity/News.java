/*
 * Holds a news title and url, exposed only through getters.
 */
package com.valravia.sku.entity;

public class News {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
