/*
 * Mutable data for one drawer row: display title, icon drawable resource id, and a value string
 * shown beside item rows.
 */
package com.zentavik.patterns.adapter;

public class DrawerItem{
    public String title;
    public int icon;
    public String value;

    public DrawerItem(String title, int icon, String value) {
        this.title = title;
        this.icon = icon;
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
