/*
 * Holds one app entry's icon, name and path, filled through setters and read by AppListAdapter for
 * its rows, its cache entries and its MediaFile.
 */
package com.prilanix.sharetez.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    Drawable icon;
    String name,path;

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
