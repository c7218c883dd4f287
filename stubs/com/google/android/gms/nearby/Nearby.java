/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class Nearby {
    private static final Map<Context, ConnectionsClient> clients = new WeakHashMap<>();

    /**
     * One client for each Context, so two activities act as two phones.
     */
    public static synchronized ConnectionsClient getConnectionsClient(Context context) {
        ConnectionsClient client = clients.get(context);
        if (client == null) {
            client = new ConnectionsClient(context);
            clients.put(context, client);
        }
        return client;
    }
}
