/*
 * Drives SendReceiveCallback directly with Nearby payloads and records what its listener hears as
 * strings such as "7 x.txt" or "10 25%". receive plays one transfer: an optional bytes header
 * "id:name:folder", then the file payload cached in the app's cache folder, then a SUCCESS update
 * whose total and done are both the content length. The tests cover where files land under
 * ShareTez on external storage, renaming on a clash, a header that comes late, a save that fails
 * and when progress is reported.
 */
package com.prilanix.sharetez;

import static com.google.android.gms.nearby.connection.Payloads.receivedFile;
import static com.google.android.gms.nearby.connection.Payloads.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Environment;

import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendReceiveCallbackTest {
    SendReceiveCallback callback;
    /**
     * Keeps listener calls in the order they happened, so assertions check order as well as
     * content.
     */
    List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Static singletons are cleared before the callback is built, so no earlier test's state
        // leaks in.
        TestSupport.resetSingletons();
        callback = new SendReceiveCallback(RuntimeEnvironment.getApplication());
        callback.setListener(new SendReceiveCallback.TransferListener() {
            @Override
            public void onProgress(int percent, Long id) {
                heard.add(id + " " + percent + "%");
            }

            @Override
            public void onFileReceived(Long id, File file) {
                heard.add(id + " " + file.getName());
            }
        });
    }

    private void receive(long id, String header, String content) throws Exception {
        // A null header lets a test send the file before its name is known.
        if (header != null) callback.onPayloadReceived("EP", Payload.fromBytes(header.getBytes(StandardCharsets.UTF_8)));
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "payload" + id);
        Files.write(cached.toPath(), content.getBytes(StandardCharsets.UTF_8));
        callback.onPayloadReceived("EP", receivedFile(id, cached));
        callback.onPayloadTransferUpdate("EP", update(id, PayloadTransferUpdate.Status.SUCCESS, content.length(), content.length()));
    }

    @Test
    public void savesUnderTheHeadersFolderWithPathPartsStrippedAndAFreeName() throws Exception {
        // The "../" parts are stripped from both name and folder, so this lands at
        // ShareTez/Files/x.txt.
        receive(7, "7:../x.txt:../Files", "first");
        receive(8, "8:x.txt:Files", "second");

        File folder = new File(Environment.getExternalStorageDirectory(), "ShareTez/Files");
        assertEquals("first", new String(Files.readAllBytes(new File(folder, "x.txt").toPath())));
        // The second x.txt clashes with the first and is saved as 1_x.txt.
        assertEquals("second", new String(Files.readAllBytes(new File(folder, "1_x.txt").toPath())));
        assertEquals(List.of("7 x.txt", "8 1_x.txt"), heard);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The receive notification is posted with id 123 on this channel, and the channel itself
        // is created.
        assertEquals("SEND_RECIEVE_NOTIFICATION", shadowOf(notifications).getNotification(123).getChannelId());
        assertNotNull(notifications.getNotificationChannel("SEND_RECIEVE_NOTIFICATION"));
    }

    @Test
    public void aFileWhoseNameIsNotYetKnownIsSavedWhenTheNameArrives() throws Exception {
        receive(9, null, "nameless");

        // With no header yet, neither the ShareTez folder nor any listener call exists.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ShareTez").exists());
        assertTrue(heard.isEmpty());
        // The name itself holds colons; the saved path shows the first field is read as the id and
        // the last as the folder, so "12:30 late.txt" stays whole.
        callback.onPayloadReceived("EP", Payload.fromBytes("9:12:30 late.txt:Files".getBytes(StandardCharsets.UTF_8)));
        File saved = new File(Environment.getExternalStorageDirectory(), "ShareTez/Files/12:30 late.txt");
        assertEquals("nameless", new String(Files.readAllBytes(saved.toPath())));
        assertEquals(List.of("9 12:30 late.txt"), heard);
    }

    @Test
    public void aFileThatCannotBeSavedIsKeptAndNotReported() throws Exception {
        // A plain file at ShareTez/Files stops the folder from being created.
        TestSupport.file("ShareTez/Files", "a file where the folder should be");
        receive(11, "11:x.txt:Files", "kept");

        // The cached payload is left in place and the listener is never called.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "payload11").exists());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void progressIsReportedOnlyWhenTheTotalIsKnown() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "payload10");
        callback.onPayloadReceived("EP", receivedFile(10, cached));
        // A total of -1 means unknown, so this update reports nothing.
        callback.onPayloadTransferUpdate("EP", update(10, PayloadTransferUpdate.Status.IN_PROGRESS, -1, 512));
        // 512 of 2048 bytes gives 25, the only report heard.
        callback.onPayloadTransferUpdate("EP", update(10, PayloadTransferUpdate.Status.IN_PROGRESS, 2048, 512));

        assertEquals(List.of("10 25%"), heard);
    }
}
