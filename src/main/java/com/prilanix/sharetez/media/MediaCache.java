/*
 * Process-wide singleton holding UI state shared across the media screens. It keeps selection
 * flags keyed by display name, cached APK icons and labels keyed by path, and a list of registered
 * views that hideViews and showViews toggle together. hideViews also asks an optional listener
 * whether hiding is allowed.
 */
package com.prilanix.sharetez.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaCache {

    /**
     * The map is static but is created only by the first getInstance, so selection methods rely on
     * that call. It is keyed by display name, so two files with the same name in different folders
     * share one flag.
     */
    static Map<String, Boolean> selectionMap;
    private static MediaCache instance;
    ArrayList<View> views;
    ActionListener listener;
    private Map<String, Drawable> thumbnails;
    private Map<String, String> titles;

    private MediaCache() {
    }

    public static MediaCache getInstance() {
        if (instance == null) {
            instance = new MediaCache();
            selectionMap = new HashMap<>();
        }
        return instance;
    }

    public void registerView(View view) {
        if (views == null) {
            views = new ArrayList<>();
        }
        views.add(view);
    }

    public void resetSelection() {
        selectionMap.clear();
    }

    /**
     * Hides every registered view first, then returns the listener's answer, or false when no
     * listener is set; the views stay hidden either way.
     */
    public boolean hideViews() {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        if (listener != null) {
            return listener.canHide();
        } else return false;
    }

    public void showViews() {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public String getTitle(String path) {
        if (titles != null) {
            return titles.get(path);
        }
        return null;
    }

    public boolean isSelected(MediaFile file) {
        // A name that was never set, or was set to false, reads as not selected.
        if (selectionMap.get(file.getDisplayName()) == null)
            return false;
        return selectionMap.get(file.getDisplayName());
    }

    /**
     * Returns null both before any put and for an unknown path, which FileItemBinder treats as a
     * cache miss.
     */
    public Drawable getThumbnail(String path) {
        if (thumbnails != null) {
            return thumbnails.get(path);
        }
        return null;
    }

    public void putThumbnail(String path, Drawable drawable) {
        if (thumbnails == null) {
            thumbnails = new HashMap<>();
        }
        thumbnails.put(path, drawable);
    }

    public void putTitle(String path, String name) {
        if (titles == null) {
            titles = new HashMap<>();
        }
        titles.put(path, name);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setSelected(MediaFile file, boolean selection) {
        selectionMap.put(file.getDisplayName(), selection);
    }

    public void showToast(String message, Context context) {
        Toast.makeText(context,
                message, Toast.LENGTH_LONG).show();
    }

    public interface ActionListener {
        boolean canHide();
    }
}
