/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby.connection;

import android.os.ParcelFileDescriptor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A BYTES or FILE payload. Ids are unique within the process.
 */
public final class Payload {
    /**
     * The kinds that getType() gives.
     */
    public @interface Type {
        int BYTES = 1;
        int FILE = 2;
        int STREAM = 3;
    }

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
        return new Payload(nextId.incrementAndGet(), Type.BYTES, bytes, null, null);
    }

    public static Payload fromFile(ParcelFileDescriptor descriptor) {
        return new Payload(nextId.incrementAndGet(), Type.FILE, null, null, descriptor);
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
