/*
 * Keeps the app-wide list of files the user has selected in one LiveData and mirrors each change
 * into MediaCache's selection flags. Every mutator edits the same list in place and then calls
 * setValue so observers are notified, which LiveData requires on the main thread. getInstance must
 * be called before any mutator, since it creates the shared list and LiveData.
 */
package com.prilanix.sharetez.media;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;

public class MediaRepository {

    //Holds the list of selected files and keeps the selection state in MediaCache in sync

    static MutableLiveData<ArrayList<MediaFile>> itemsLiveData;
    /**
     * This is the same object that itemsLiveData holds, and getValue in the mutators returns it.
     */
    static ArrayList<MediaFile> itemList;
    private static MediaRepository instance;
    MediaCache cache;

    public MediaRepository() {
        cache = MediaCache.getInstance();
    }

    public static MediaRepository getInstance() {
        if (instance == null) {
            instance = new MediaRepository();
            itemsLiveData = new MutableLiveData<>();
            itemList = new ArrayList<>();
            itemsLiveData.setValue(itemList);
        }
        return instance;
    }

    public void addItem(MediaFile item) {
        ArrayList<MediaFile> list = itemsLiveData.getValue();
        // There is no null check here; this relies on getInstance having set the value.
        list.add(item);
        itemsLiveData.setValue(list);
        cache.setSelected(item, true);
    }

    public void addItems(ArrayList<MediaFile> items, String folderName) {
        ArrayList<MediaFile> list = itemsLiveData.getValue();
        for (int i = 0; i < items.size(); i++) {
            // contains uses File path equality, so a path already in the list is skipped, yet
            // every item still gets its folder set and is marked selected.
            if (!list.contains(items.get(i))) list.add(items.get(i));
            items.get(i).setFolder(folderName);
        }
        itemsLiveData.setValue(list);
        for (int i = 0; i < items.size(); i++) {
            cache.setSelected(items.get(i), true);
        }
    }

    public void addFiles(File[] items, String folderName) {
        ArrayList<MediaFile> newList = new ArrayList<>();
        // A folder that cannot be listed gives null, which holds no files.
        if (items == null) items = new File[0];
        for (int i = 0; i < items.length; i++) {
            newList.add(new MediaFile(items[i]));
        }
        addItems(newList, folderName);
    }

    public void clearItems() {
        ArrayList<MediaFile> list = itemsLiveData.getValue();
        list.clear();
        itemsLiveData.setValue(list);
        MediaCache.getInstance().resetSelection();
    }

    public MutableLiveData<ArrayList<MediaFile>> getItemsLiveData() {
        return itemsLiveData;
    }

    public void removeItem(MediaFile item) {
        ArrayList<MediaFile> list = itemsLiveData.getValue();
        list.remove(item);
        itemsLiveData.setValue(list);
        cache.setSelected(item, false);
        // When the last item goes, all selection flags are cleared, including names that were
        // never in the list.
        if (list.size() == 0) {
            MediaCache.getInstance().resetSelection();
        }
    }

    public void removeItems(ArrayList<MediaFile> items, String folderName) {
        ArrayList<MediaFile> list = itemsLiveData.getValue();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setFolder(folderName);
        }
        // removeAll matches by path, so the fresh MediaFile wrappers built by removeFiles remove
        // the entries that addFiles added for the same files.
        list.removeAll(items);
        itemsLiveData.setValue(list);
        for (int i = 0; i < items.size(); i++) {
            cache.setSelected(items.get(i), false);
        }
    }

    public void removeFiles(File[] items, String folderName) {
        ArrayList<MediaFile> newList = new ArrayList<>();
        // Uses the same null-as-empty rule as addFiles.
        if (items == null) items = new File[0];
        for (int i = 0; i < items.length; i++) {
            newList.add(new MediaFile(items[i]));
        }
        removeItems(newList, folderName);
    }
}
