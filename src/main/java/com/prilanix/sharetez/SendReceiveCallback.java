package com.prilanix.sharetez;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class SendReceiveCallback extends PayloadCallback {
    TransferListener listener;
    Context context;
    NotificationManager notificationManager;

    public SendReceiveCallback(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // keeps track of received file payloads until their transfer completes
    private final SimpleArrayMap<Long, Payload> receivedPayloads = new SimpleArrayMap<>();
    // when payloads be received, They will be transferred to completedPayloads
    private final SimpleArrayMap<Long, Payload> completedPayloads = new SimpleArrayMap<>();

    // file names received as BYTES messages, keyed by payload id
    private final SimpleArrayMap<Long, String> payloadNames = new SimpleArrayMap<>();

    private final SimpleArrayMap<Long, NotificationCompat.Builder> receiveNotifications = new SimpleArrayMap<>();
    private final SimpleArrayMap<Long, NotificationCompat.Builder> sendNotifications = new SimpleArrayMap<>();


    /**
     * Expects at least three colon-separated fields. "42:photo.jpg:Pictures" maps 42 to
     * "photo.jpg:Pictures"; a name with a ':' in it stays whole.
     */
    private long registerFileName(String s) {
        String[] fileData = s.split(":", 2);
        long id = Long.parseLong(fileData[0]);
        String fileName = fileData[1];
        payloadNames.put(id, fileName);
        return id;
    }

    private NotificationCompat.Builder buildNotification(Payload payload, boolean isIncoming) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SEND_RECIEVE_NOTIFICATION");
        builder.setContentTitle(isIncoming ? "Receiving..." : "Sending...");
        builder.setSmallIcon(R.drawable.ic_baseline_check_box_24);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SEND_RECIEVE_NOTIFICATION", "Transfer Notification", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("SEND_RECIEVE_NOTIFICATION");
        }

        builder.setProgress(100, 0, payload.getType() == Payload.Type.STREAM);

        return builder;
    }

    /**
     * Any existing dst is truncated by FileOutputStream. Both channels are closed even if the
     * transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Errors are printed, not thrown; false tells the caller that the copy failed.
     */
    public static boolean copyRecursively(String srcPath, String dstPath) {
        try {
            File src = new File(srcPath);
            File dst = new File(dstPath);

            if (src.isDirectory()) {
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    // Each child keeps its name inside the destination folder.
                    if (!copyRecursively(new File(src, files[i]).getPath(), new File(dst, files[i]).getPath()))//now try to copy at Destination Dir.
                        return false;
                }
            } else {
                SendReceiveCallback.copyFile(src, dst);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // keeps only the last path segment of a name sent by the other device
    private static String stripPath(String name) {
        // Drops directory parts from a name sent by the peer, so "../x" becomes "x". A bare ".."
        // becomes "_".
        String base = new File(name).getName();
        return base.equals("..") ? "_" : base;
    }

    // after the full payload has been received, it can be associated with the filename which has also been received,
    // so that the correctly formatted files are stored in the phone
    private void processFilePayload(long payloadId) {
        // Both the payload and its name are needed. Both entries are removed, so each id is
        // handled at most once.
        Payload filePayload = completedPayloads.get(payloadId);
        String filename = payloadNames.get(payloadId);
        if (filePayload != null && filename != null) {
            completedPayloads.remove(payloadId);
            payloadNames.remove(payloadId);

            // Get the received file

            // Split at the last ':', which comes before the folder.
            String[] fileData = filename.split(":(?=[^:]*$)");
            File payloadFile = filePayload.asFile().asJavaFile();

            // Using the name above, fileData[1] "Pictures" gives the folder ShareTez/Pictures
            // under external storage, and fileData[0] "photo.jpg" gives the file name.
            File folder = new File(Environment.getExternalStorageDirectory() + "/ShareTez/" + stripPath(fileData[1]));

            Log.d("SendReceiveCallback", "processFilePayload: folder " + fileData[1]);
            if (!folder.exists()) {
                folder.mkdir();
            }

            Log.d("SendReceiveCallback", "processFilePayload: path " + folder.getAbsolutePath());
            // Find a free file name, prefixing a counter if the received name is taken
            int count = 1;

            String name = stripPath(fileData[0]);
            File newFile = new File(folder.getAbsolutePath() + "/" + name);
            // If "photo.jpg" exists, tries "1_photo.jpg", then "2_photo.jpg", and so on.
            while (newFile.exists()) {
                newFile = new File(folder.getAbsolutePath() + "/" + count + "_" + name);
                count++;
            }
            if (payloadFile != null) {
                Log.d("SendReceiveCallback", "processFilePayload: renamed" + payloadFile.getAbsolutePath());
                // A failed copy keeps the received file and reports nothing.
                if (!copyRecursively(payloadFile.getAbsolutePath(), newFile.getAbsolutePath()))
                    return;

                // The received copy is deleted once it has been copied to its final name.
                boolean result = payloadFile.delete();

                Log.d("SendReceiveCallback", "processFilePayload: result " + result);

            }
            if (listener != null)
                listener.onFileReceived(payloadId, newFile);
        }
    }


    @Override
    public void onPayloadReceived(String endpointId, Payload payload) {
        Log.d("SendReceiveCallback", "onPayloadReceived: RECEIVED ");
        // BYTES payloads carry the file name message
        if (payload.getType() == Payload.Type.BYTES) {
            String s = new String(payload.asBytes(), StandardCharsets.UTF_8);
            Log.d("SendReceiveCallback", "onPayloadReceived: message " + s);
            // A file that finished before its name arrived is saved now.
            processFilePayload(registerFileName(s));
        } else if (payload.getType() == Payload.Type.FILE) {
            // Add this to our tracking map, so that we can retrieve the payload later.
            Log.d("SendReceiveCallback", "onPayloadReceived: FILE");
            receivedPayloads.put(payload.getId(), payload);
        }

        if (payload.getType() == Payload.Type.BYTES) {
            Log.d("SendReceiveCallback", "onPayloadReceived: BYTES");
            return;
        }

        NotificationCompat.Builder builder = buildNotification(payload, true);
        // All transfers post under id 123, so each notification replaces the previous one.
        notificationManager.notify(123, builder.build());
        receiveNotifications.put(payload.getId(), builder);

    }


    @Override
    public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
        if (update.getStatus() == PayloadTransferUpdate.Status.SUCCESS) {
            Log.d("SendReceiveCallback", "onPayloadTransferUpdate: SUCCESS ");
            long payloadId = update.getPayloadId();

            // With its name already registered, a finished file is processed now. Otherwise it
            // waits in completedPayloads until the name arrives.
            if (payloadNames.containsKey(payloadId)) {
                // check to see if the payload is in receivedPayloads
                if (receivedPayloads.containsKey(payloadId)) {
                    // Remove it from receivedPayloads, and add it to completedPayloads
                    Payload payload = receivedPayloads.remove(payloadId);
                    completedPayloads.put(payloadId, payload);
                    if (payload.getType() == Payload.Type.FILE) {
                        // This is a File, so go process it
                        processFilePayload(payloadId);
                    }
                }
            } else if (receivedPayloads.containsKey(payloadId)) {
                completedPayloads.put(payloadId, receivedPayloads.remove(payloadId));
            }
        }

        long payloadId = update.getPayloadId();
        NotificationCompat.Builder builder = null;
        if (receiveNotifications.containsKey(payloadId)) {
            builder = receiveNotifications.get(payloadId);

            // The builder is kept while the transfer is in progress so later updates can find it.
            // Any other status is its last update.
            if (update.getStatus() != PayloadTransferUpdate.Status.IN_PROGRESS) {
                receiveNotifications.remove(payloadId);
            }

        } else if (sendNotifications.containsKey(payloadId)) {
            builder = sendNotifications.get(payloadId);

            if (update.getStatus() != PayloadTransferUpdate.Status.IN_PROGRESS) {
                sendNotifications.remove(payloadId);
            }
        }
        if (builder == null)
            return;

        switch (update.getStatus()) {
            case PayloadTransferUpdate.Status.SUCCESS:
                builder.setProgress(100, 100, false);
                builder.setContentText("Transfer complete!");
                break;

            case PayloadTransferUpdate.Status.FAILURE:
                builder.setProgress(0, 0, false);
                builder.setContentText("Transfer failed");
                break;
            case PayloadTransferUpdate.Status.IN_PROGRESS:
                if (update.getTotalBytes() == -1) {
                    // total size unknown, so there is no progress to show
                    return;
                }

                // For example, getBytesTransferred() of 512 and getTotalBytes() of 2048 gives 25.0, reported as 25.
                double progress = (100.0 * ((double) update.getBytesTransferred() / (double) update.getTotalBytes()));

                if (listener != null)
                    listener.onProgress((int) progress, payloadId);
                builder.setProgress(100, (int) progress, false);
                break;
            case PayloadTransferUpdate.Status.CANCELED:
                builder.setProgress(0, 0, false);
                builder.setContentText("Transfer failed");
                break;
        }

        notificationManager.notify(123, builder.build());


    }

    // sends the payload and shows a progress notification unless it is a BYTES payload
    public void sendPayload(String endpointId, Payload payload) {
        com.google.android.gms.nearby.Nearby.getConnectionsClient(context).sendPayload(endpointId, payload);

        if (payload.getType() == Payload.Type.BYTES) {
            return;
        }

        NotificationCompat.Builder builder = buildNotification(payload, false);

        // The channel must exist on API 26+ before notify, or the notification is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SEND_RECIEVE_NOTIFICATION", "Transfer Notification", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(123, builder.build());


        // Keyed by getId() so later calls to onPayloadTransferUpdate() can update this notification.
        sendNotifications.put(payload.getId(), builder);
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public interface TransferListener {
        void onProgress(int percent, Long id);

        void onFileReceived(Long id, File file);
    }

}
