/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby.connection;

import android.os.ParcelFileDescriptor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Type 1 BYTES or 2 FILE. Ids are unique within the process.
 */
public final class Payload {
    private static final AtomicLong nextId = new AtomicLong(System.nanoTime());

    private final long id;
    private final int type;
    private final byte[] bytes;
    private final File file;
    final ParcelFileDescriptor descriptor;

    Payload(long id, int type, byte[] bytes, File file, ParcelFileDescriptor descriptor) {
        this.id = id;
        this.type = type;
        this.bytes = bytes;
        this.file = file;
        this.descriptor = descriptor;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(nextId.incrementAndGet(), 1, bytes, null, null);
    }

    public static Payload fromFile(ParcelFileDescriptor descriptor) {
        return new Payload(nextId.incrementAndGet(), 2, null, null, descriptor);
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public byte[] asBytes() {
        return bytes;
    }

    public File asFile() {
        return file;
    }

    public static final class File {
        private final java.io.File javaFile;

        File(java.io.File javaFile) {
            this.javaFile = javaFile;
        }

        public java.io.File asJavaFile() {
            return javaFile;
        }
    }
}
