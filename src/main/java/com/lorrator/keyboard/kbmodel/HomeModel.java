/*
 * Immutable pair of a drawable resource id and a title; HomeScreenAdapter shows both and routes
 * taps by the title.
 */
package com.lorrator.keyboard.kbmodel;

public class HomeModel {
    private final int icon;
    private final String title;

    public HomeModel(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
