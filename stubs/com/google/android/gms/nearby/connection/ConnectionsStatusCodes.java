/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby.connection;

/**
 * Status codes of connection results and failed calls.
 */
public final class ConnectionsStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CONNECTION_REJECTED = 8004;
    public static final int STATUS_ENDPOINT_UNKNOWN = 8011;

    private ConnectionsStatusCodes() {
    }
}
