/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

public final class ConnectionResolution {
    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
