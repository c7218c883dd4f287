/*
 * Stand-in for Google Play services Nearby Connections (not served by any registry here): it links
 * the screens of one process, each Context standing for one phone. See README.md.
 */
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One phone's side of the link. Every callback is posted to the main looper.
 */
public class ConnectionsClient {
    private static final List<ConnectionsClient> clients = new ArrayList<>();
    private static final AtomicInteger nextEndpoint = new AtomicInteger(1);
    private static final int CHUNK = 64 * 1024;

    private final Context context;
    private final String endpointId;
    private String advertisedName, advertisedService, discoveryService;
    private Strategy advertisedStrategy, discoveryStrategy;
    private ConnectionLifecycleCallback advertisingCallback;
    private EndpointDiscoveryCallback discoveryCallback;
    private final Map<String, Link> links = new HashMap<>();

    private static class Link {
        ConnectionsClient peer;
        ConnectionLifecycleCallback lifecycle;
        PayloadCallback payloads;
    }

    public ConnectionsClient(Context context) {
        this.context = context;
        this.endpointId = String.format("EP%02d", nextEndpoint.getAndIncrement());
        synchronized (clients) {
            clients.add(this);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private boolean advertisesTo(ConnectionsClient seeker) {
        return seeker != this && advertisingCallback != null && advertisedService.equals(seeker.discoveryService)
                && advertisedStrategy == seeker.discoveryStrategy;
    }

    private void reportTo(ConnectionsClient seeker) {
        EndpointDiscoveryCallback callback = seeker.discoveryCallback;
        DiscoveredEndpointInfo info = new DiscoveredEndpointInfo(advertisedName);
        post(() -> callback.onEndpointFound(endpointId, info));
    }

    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        advertisedName = name;
        advertisedService = serviceId;
        advertisedStrategy = options.strategy;
        advertisingCallback = callback;
        synchronized (clients) {
            for (ConnectionsClient seeker : clients) {
                if (seeker.discoveryCallback != null && advertisesTo(seeker)) reportTo(seeker);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        discoveryService = serviceId;
        discoveryStrategy = options.strategy;
        discoveryCallback = callback;
        synchronized (clients) {
            for (ConnectionsClient advertiser : clients) {
                if (advertiser.advertisesTo(this)) advertiser.reportTo(this);
            }
        }
        return Tasks.forResult(null);
    }

    public void stopAdvertising() {
        advertisingCallback = null;
    }

    public void stopDiscovery() {
        discoveryCallback = null;
        discoveryService = null;
    }

    /**
     * Only the links are dropped here; Nearby Connections' stopAllEndpoints also stops any
     * advertising and discovery, while in this stub this client stays registered as advertiser and
     * seeker.
     */
    public void stopAllEndpoints() {
        for (Map.Entry<String, Link> entry : links.entrySet()) {
            Link peerLink = entry.getValue().peer.links.remove(endpointId);
            if (peerLink != null) post(() -> peerLink.lifecycle.onDisconnected(endpointId));
        }
        links.clear();
    }

    public Task<Void> requestConnection(String name, String endpointId, ConnectionLifecycleCallback callback) {
        ConnectionsClient advertiser = null;
        synchronized (clients) {
            for (ConnectionsClient client : clients) {
                if (client.endpointId.equals(endpointId) && client.advertisingCallback != null) advertiser = client;
            }
        }
        if (advertiser == null) return Tasks.forException(new ApiException(new Status(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN)));
        Link mine = new Link();
        mine.peer = advertiser;
        mine.lifecycle = callback;
        links.put(endpointId, mine);
        Link theirs = new Link();
        theirs.peer = this;
        theirs.lifecycle = advertiser.advertisingCallback;
        advertiser.links.put(this.endpointId, theirs);
        ConnectionInfo toMe = new ConnectionInfo(advertiser.advertisedName);
        ConnectionInfo toThem = new ConnectionInfo(name);
        post(() -> mine.lifecycle.onConnectionInitiated(endpointId, toMe));
        post(() -> theirs.lifecycle.onConnectionInitiated(this.endpointId, toThem));
        return Tasks.forResult(null);
    }

    /**
     * Once both sides have accepted, both hear status 0.
     */
    public Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback) {
        Link mine = links.get(endpointId);
        if (mine == null) return Tasks.forException(new ApiException(new Status(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN)));
        mine.payloads = payloadCallback;
        Link theirs = mine.peer.links.get(this.endpointId);
        if (theirs != null && theirs.payloads != null) {
            post(() -> mine.lifecycle.onConnectionResult(endpointId, new ConnectionResolution(new Status(ConnectionsStatusCodes.STATUS_OK))));
            post(() -> theirs.lifecycle.onConnectionResult(this.endpointId, new ConnectionResolution(new Status(ConnectionsStatusCodes.STATUS_OK))));
        }
        return Tasks.forResult(null);
    }

    /**
     * Bytes arrive whole; a file is copied in chunks into the receiving side's cache folder, with
     * an IN_PROGRESS update to both sides after each chunk, then SUCCESS.
     */
    public Task<Void> sendPayload(String endpointId, Payload payload) {
        Link mine = links.get(endpointId);
        Link theirs = mine == null ? null : mine.peer.links.get(this.endpointId);
        if (theirs == null || theirs.payloads == null) return Tasks.forException(new ApiException(new Status(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN)));
        long id = payload.getId();
        if (payload.getType() == Payload.Type.BYTES) {
            long size = payload.asBytes().length;
            post(() -> theirs.payloads.onPayloadReceived(this.endpointId, payload));
            update(mine, theirs, endpointId, new PayloadTransferUpdate(id, PayloadTransferUpdate.Status.SUCCESS, size, size));
            return Tasks.forResult(null);
        }
        File copy = new File(mine.peer.context.getCacheDir(), "nearby_" + id);
        long total = payload.descriptor.getStatSize();
        Payload received = new Payload(id, Payload.Type.FILE, null, new Payload.File(copy), null);
        post(() -> theirs.payloads.onPayloadReceived(this.endpointId, received));
        // The whole file is copied on the calling thread before the Task is returned, while Nearby
        // Connections transfers it in the background after sendPayload returns. Only the callbacks
        // are posted to the main looper here.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(payload.descriptor);
             FileOutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[CHUNK];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                update(mine, theirs, endpointId, new PayloadTransferUpdate(id, PayloadTransferUpdate.Status.IN_PROGRESS, total, done));
            }
            update(mine, theirs, endpointId, new PayloadTransferUpdate(id, PayloadTransferUpdate.Status.SUCCESS, total, done));
        } catch (IOException e) {
            update(mine, theirs, endpointId, new PayloadTransferUpdate(id, PayloadTransferUpdate.Status.FAILURE, total, 0));
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    private void update(Link mine, Link theirs, String peerId, PayloadTransferUpdate update) {
        post(() -> mine.payloads.onPayloadTransferUpdate(peerId, update));
        post(() -> theirs.payloads.onPayloadTransferUpdate(this.endpointId, update));
    }
}
