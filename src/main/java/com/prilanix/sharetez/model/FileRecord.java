/*
 * Holds a file with a length and an integer type, all given to a constructor. Only file and type
 * have setters, so the length cannot change after construction.
 */
package com.prilanix.sharetez.model;

import java.io.File;

public class FileRecord {
    Long length;
    File file;
    int type;

    public FileRecord(Long length, File file, int type) {
        this.length = length;
        this.file = file;
        this.type = type;
    }

    public FileRecord(Long length, File file, int type, String name) {
        this.length = length;
        this.file = file;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public Long getLength() {
        return length;
    }

    public int getType() {
        return type;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setType(int type) {
        this.type = type;
    }
}
