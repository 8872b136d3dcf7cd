/*
 * Holds one banner page's id, set once at construction.
 */
package com.valravia.widget.model;

/**
 * One banner page.
 */
public class Banner {
    private int id;

    public Banner(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
