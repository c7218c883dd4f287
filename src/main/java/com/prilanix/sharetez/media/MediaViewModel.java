package com.prilanix.sharetez.media;

import androidx.lifecycle.m;
import androidx.lifecycle.q;

import java.util.ArrayList;

/**
 * The items field stays null until loadItems runs.
 */
public class MediaViewModel extends q {

    //View model exposing the list of selected files

    m<ArrayList<MediaFile>> items;

    public m<ArrayList<MediaFile>> getItems() {
        return items;
    }

    /**
     * Shares the repository's single instance, so every caller sees the same list.
     */
    public void loadItems() {
        if (items == null) {
            items = MediaRepository.getInstance().getItemsLiveData();
        }
    }
}
