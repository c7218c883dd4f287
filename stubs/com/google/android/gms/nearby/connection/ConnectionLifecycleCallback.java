/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby.connection;

public abstract class ConnectionLifecycleCallback {
    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo info);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution result);

    public abstract void onDisconnected(String endpointId);
}
