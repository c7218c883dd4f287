/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {
    private final String endpointName;

    ConnectionInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
