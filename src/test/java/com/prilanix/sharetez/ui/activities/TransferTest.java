/*
 * Drives the share flow end to end under Robolectric: SendActivity picks a file and a photo, its
 * hotspot sheet starts ConnectActivity, and a ReceiveActivity in the same process is found and
 * sent to through Nearby's ConnectionsClient, which keeps one client, and so one endpoint, for
 * each Context. setUp resets singletons, sets the profile name that the device rows show, creates
 * two files with known contents, registers the photo under "images" and grants the radio and
 * location permissions. The tests then check the copied files, both progress lists, history, a
 * peer that goes away, holder rebinding and the permission denial path.
 */
package com.prilanix.sharetez.ui.activities;

import static com.prilanix.sharetez.TestSupport.file;
import static com.prilanix.sharetez.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.MediaStoreProvider;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.TestSupport;
import com.prilanix.sharetez.adapter.ReceiveProgressAdapter;
import com.prilanix.sharetez.adapter.SendProgressAdapter;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;
import com.prilanix.sharetez.model.FileRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Only photo is registered with MediaStoreProvider; report is a plain file, and one test
     * deletes it after it has been selected.
     */
    File photo, report;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before AppPreferences.getInstance, so the name and image set below
        // belong to this test alone.
        TestSupport.resetSingletons();
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setProfileName("Ana");
        preferences.setProfileImage(3);
        photo = file("DCIM/Camera/photo.jpg", "photo bytes");
        report = file("report.pdf", "some notes");
        MediaStoreProvider.register("images", photo);
        // With these granted, ConnectActivity can start without asking; the last test denies
        // ACCESS_FINE_LOCATION again to take the asking path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Selects two items and returns a ConnectActivity that has been set up and idled: row 1 of the
     * first list, then folder 0 and its popup item 0 on the photos page. Then it follows send, the
     * bottom sheet and its hotspot button.
     */
    private ConnectActivity pickAndOpenConnect() {
        SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
        RecyclerView files = send.findViewById(R.id.recycler_view_vertical);
        files.findViewHolderForAdapterPosition(1).itemView.performClick();

        ((ViewPager) send.findViewById(R.id.send_viewPager)).setCurrentItem(3);
        // Idling after the page switch lets the photos fragment build its view before its lists
        // are read; the idle after the folder click fills the popup list before its row 0 is
        // clicked.
        idle();
        RecyclerView folders = send.photosFragment.getView().findViewById(R.id.common_recycler_view);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        RecyclerView popup = send.photosFragment.getView().findViewById(R.id.recycler_view);
        popup.findViewHolderForAdapterPosition(0).itemView.performClick();

        send.findViewById(R.id.send_send_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sheet_hotspot_button).performClick();
        // Robolectric records the started activity but does not create it, so ConnectActivity is
        // built from the captured intent, which carries whatever extras SendActivity put on it.
        Intent intent = shadowOf(send).getNextStartedActivity();
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        idle();
        return connect;
    }

    @Test
    public void sendsSelectedFilesToTheReceiveScreen() throws Exception {
        // ReceiveActivity has its own Context, so Nearby gives it its own client and endpoint id,
        // and it plays the other phone.
        ReceiveActivity receiver = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        ConnectActivity connect = pickAndOpenConnect();

        RecyclerView devices = connect.findViewById(R.id.connect_recyclerView);
        RecyclerView.ViewHolder row = devices.findViewHolderForAdapterPosition(0);
        // The row shows "Ana" because both activities read the same AppPreferences that setUp
        // filled.
        assertEquals("Ana", ((TextView) row.itemView.findViewById(R.id.connect_name)).getText().toString());
        row.itemView.performClick();
        // The client posts every connection and payload callback to the main looper, so nothing is
        // delivered or copied on screen until this idle runs them.
        idle();

        File received = new File(Environment.getExternalStorageDirectory(), "ShareTez");
        // The photo lands under Photos and the pdf under Files inside ShareTez on external
        // storage, each with the bytes written in setUp.
        assertEquals("photo bytes", new String(Files.readAllBytes(new File(received, "Photos/photo.jpg").toPath())));
        assertEquals("some notes", new String(Files.readAllBytes(new File(received, "Files/report.pdf").toPath())));
        assertEquals(2, receiver.fileList.size());
        // 100 is the value rebound below gives the finished record, so every record on both sides
        // must have completed.
        for (FileRecord record : receiver.fileList) assertEquals(100, record.getType());
        for (FileRecord record : connect.fileList) assertEquals(100, record.getType());
        // After a send, the shared selection in MediaRepository is expected to be empty.
        assertTrue(MediaRepository.getInstance().getItemsLiveData().getValue().isEmpty());
        RecyclerView receivedRows = receiver.findViewById(R.id.recycler_view);
        assertEquals("report.pdf", ((TextView) receivedRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress_name)).getText().toString());
        RecyclerView sentRows = connect.findViewById(R.id.connect_progress_recyclerView);
        assertEquals("report.pdf", ((TextView) sentRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress_name)).getText().toString());
        receivedRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent holds the real open intent in EXTRA_INTENT, as a chooser made with
        // Intent.createChooser does, so the URI and type are read from that inner intent.
        Intent open = shadowOf(receiver).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.prilanix.sharetez.FileProvider", open.getData().getAuthority());
        sentRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        open = shadowOf(connect).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", open.getType());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // A fresh HistoryActivity must list both transferred files.
        assertEquals(2, history.files.size());
    }

    @Test
    public void aSelectedFileThatIsGoneIsSkippedAndTheRestAreSent() throws Exception {
        Robolectric.buildActivity(ReceiveActivity.class).setup();
        ConnectActivity connect = pickAndOpenConnect();
        // The file is deleted after it was picked but before the device row starts the transfer,
        // so only the photo can be sent.
        report.delete();
        ((RecyclerView) connect.findViewById(R.id.connect_recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        assertTrue(new File(Environment.getExternalStorageDirectory(), "ShareTez/Photos/photo.jpg").exists());
        RecyclerView sentRows = connect.findViewById(R.id.connect_progress_recyclerView);
        // With the pdf skipped, row 0 of the sent list is the photo rather than report.pdf.
        assertEquals("photo.jpg", ((TextView) sentRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress_name)).getText().toString());
    }

    @Test
    public void aNameWithAColonShowsWholeAndARequestToAPhoneThatLeftLetsGoOfTheScreen() {
        // A name containing ':' must come back whole in the device row, not cut at the colon.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setProfileName("Ana:Bo");
        ActivityController<ReceiveActivity> receiver = Robolectric.buildActivity(ReceiveActivity.class).setup();
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        idle();
        View row = ((RecyclerView) connect.findViewById(R.id.connect_recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ana:Bo", ((TextView) row.findViewById(R.id.connect_name)).getText().toString());

        // Destroying the receiver before the click means the request is made to a phone that has
        // left. The dialog shown by the click must close once idle has run the posted result.
        receiver.destroy();
        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Both progress lists bind a holder that showed a finished file to a file still on its way.
     */
    @Test
    public void aHolderThatShowedAFinishedFileShowsTheProgressOfTheNext() {
        ReceiveActivity receiver = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        RecyclerView parent = receiver.findViewById(R.id.recycler_view);
        // ReceiveProgressAdapter is checked here and SendProgressAdapter on the next lines, both
        // against the same parent list.
        View received = rebound(new ReceiveProgressAdapter(receiver), parent);
        assertEquals(View.VISIBLE, received.findViewById(R.id.transfer_progress).getVisibility());
        assertEquals(View.VISIBLE, received.findViewById(R.id.progress_text).getVisibility());
        // The image view that showed the finished file's drawable must be cleared for the file
        // still in progress.
        assertNull(((ImageView) received.findViewById(R.id.progress_image_view)).getDrawable());
        View sent = rebound(new SendProgressAdapter(receiver), parent);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.transfer_progress).getVisibility());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.progress_text).getVisibility());
    }

    /**
     * Binds one holder to a finished record (100), then binds it again to a record at 40, and
     * returns its view for the caller to inspect.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View rebound(ListAdapter adapter, RecyclerView parent) {
        adapter.submitList(List.of(new FileRecord(1L, new MediaFile(report), 100)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // Submitting null first matters: AsyncListDiffer applies a null list, and a list that
        // follows null, at once, while a list replacing another is diffed off the main thread.
        // Without it, position 0 could still hold the first record at the second bind.
        adapter.submitList(null);
        adapter.submitList(List.of(new FileRecord(2L, new MediaFile(photo), 40)));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void withoutThePermissionsItAsksAndADenialClosesTheScreen() {
        // This overrides the grant from setUp for this one permission, so setup() ends by asking
        // for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();

        String[] asked = shadowOf(connect).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Answers with request code 1 and marks the second entry denied; one denial is enough for
        // the toast to show and the activity to finish.
        connect.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission is required to setup fast hotspots", ShadowToast.getTextOfLatestToast());
        assertTrue(connect.isFinishing());
    }
}
