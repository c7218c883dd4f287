package com.google.android.gms.nearby.connection;

import java.io.File;

/**
 * Builds what the Nearby stand-in hands to the receiving side, for tests of the app's callbacks.
 */
public class Payloads {
    public static Payload receivedFile(long id, File file) {
        return new Payload(id, Payload.Type.FILE, null, new Payload.File(file), null);
    }

    public static PayloadTransferUpdate update(long id, int status, long total, long done) {
        return new PayloadTransferUpdate(id, status, total, done);
    }
}
