/*
 * Exposes the repository's shared selection LiveData to views; loadItems must run before getItems,
 * which returns null until then.
 */
package com.prilanix.sharetez.media;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class MediaViewModel extends ViewModel {

    //View model exposing the list of selected files

    MutableLiveData<ArrayList<MediaFile>> items;

    public MutableLiveData<ArrayList<MediaFile>> getItems() {
        return items;
    }

    public void loadItems() {
        // Only the first call binds, so every view model ends up sharing one LiveData.
        if (items == null) {
            items = MediaRepository.getInstance().getItemsLiveData();
        }
    }
}
