/*
 * A File that also carries list metadata: the owning folder name, a position, a selected flag,
 * related files, an optional display name and a media type code. Equality and hashing are
 * inherited from File, so two instances with the same path compare equal.
 */
package com.prilanix.sharetez.media;

import java.io.File;
import java.util.ArrayList;

public class MediaFile extends File {

    String folder;
    int index;
    public boolean selected;
    public ArrayList<MediaFile> related;
    String displayName;
    public int type;

    public MediaFile(String path) {
        super(path);
        selected = false;
        type = 123;
    }

    public MediaFile(File file) {
        super(file.getAbsolutePath());
        this.displayName = file.getName();
        selected = false;
        type = 123;
    }

    public String getFolder() {
        return folder;
    }

    public int getIndex() {
        return index;
    }

    public String getDisplayName() {
        // Instances built from a path have no display name, so they fall back to the last path
        // segment.
        if (displayName != null) {
            return displayName;
        } else return getName();
    }

    public int getType() {
        return type;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
